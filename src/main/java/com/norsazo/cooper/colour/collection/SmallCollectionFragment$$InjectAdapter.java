/*
 * Supplies SmallCollectionFragment instances to Dagger's object graph and fills their four
 * injected fields. The Linker first calls attach, which resolves one binding per dependency by its
 * fully qualified type name. getDependencies then reports those bindings. get and injectMembers
 * pull a value from each binding into the fragment's package-visible fields, then hand the object
 * to the BaseFragment members binding so inherited fields are filled too. The binding fields stay
 * null until attach runs, so get and injectMembers depend on it having been called.
 */
package com.norsazo.cooper.colour.collection;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.colour.collection.CollectionsRepository;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link SmallCollectionFragment}.
 */
public final class SmallCollectionFragment$$InjectAdapter extends Binding<SmallCollectionFragment> {

    private Binding<CollectionsRepository> collectionsRepo;
    private Binding<ColourDataRepository> colourRepo;
    private Binding<DataLocalization> dataLocalization;
    private Binding<SavedItemsRepository> savedItemsRepository;
    /**
     * Injects only the fields declared on BaseFragment, applied to the same
     * SmallCollectionFragment instance.
     */
    private Binding<BaseFragment> supertype;

    public SmallCollectionFragment$$InjectAdapter() {
        // The first key lets the graph provide a new fragment, and the members/ key lets it inject
        // an existing one. false marks the binding as not a singleton, so each get builds a fresh
        // fragment.
        super("com.norsazo.cooper.colour.collection.SmallCollectionFragment", "members/com.norsazo.cooper.colour.collection.SmallCollectionFragment", false, SmallCollectionFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        collectionsRepo = (Binding<CollectionsRepository>) linker.requestBinding("com.norsazo.colour.collection.CollectionsRepository", SmallCollectionFragment.class, getClass().getClassLoader());
        colourRepo = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", SmallCollectionFragment.class, getClass().getClassLoader());
        dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", SmallCollectionFragment.class, getClass().getClassLoader());
        savedItemsRepository = (Binding<SavedItemsRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", SmallCollectionFragment.class, getClass().getClassLoader());
        // The extra flags request the superclass binding as a library binding that need not have
        // injections, so linking still succeeds if BaseFragment declares no injected fields.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", SmallCollectionFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five are members-injection dependencies; getBindings stays empty because get uses
        // only the no-argument constructor.
        injectMembersBindings.add(collectionsRepo);
        injectMembersBindings.add(colourRepo);
        injectMembersBindings.add(dataLocalization);
        injectMembersBindings.add(savedItemsRepository);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SmallCollectionFragment get() {
        SmallCollectionFragment result =
                new SmallCollectionFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SmallCollectionFragment object) {
        object.collectionsRepo = collectionsRepo.get();
        object.colourRepo = colourRepo.get();
        object.dataLocalization = dataLocalization.get();
        object.savedItemsRepository = savedItemsRepository.get();
        // Runs after the subclass fields are set, so the superclass binding completes injection of
        // BaseFragment's own fields on this object.
        supertype.injectMembers(object);
    }

}
