/*
 * Builds SmallCollectionListFragment instances for Dagger and injects the collections repository
 * and the localization helper into them. attach resolves one binding per dependency by type name,
 * plus the BaseListFragment members binding. injectMembers copies a value from each binding into
 * the fragment's fields, then lets the superclass binding fill the inherited ones, so attach must
 * run first.
 */
package com.norsazo.cooper.colour.collection;

import com.norsazo.colour.collection.CollectionsRepository;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.cooper.base.DataLocalization;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link SmallCollectionListFragment}.
 */
public final class SmallCollectionListFragment$$InjectAdapter extends Binding<SmallCollectionListFragment> {

    private Binding<CollectionsRepository> collectionsRepo;
    private Binding<DataLocalization> dataLocalization;
    private Binding<BaseListFragment> supertype;

    public SmallCollectionListFragment$$InjectAdapter() {
        // This binding is not a singleton, so each get constructs a new fragment with the
        // no-argument constructor.
        super("com.norsazo.cooper.colour.collection.SmallCollectionListFragment", "members/com.norsazo.cooper.colour.collection.SmallCollectionListFragment", false, SmallCollectionListFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        collectionsRepo = (Binding<CollectionsRepository>) linker.requestBinding("com.norsazo.colour.collection.CollectionsRepository", SmallCollectionListFragment.class, getClass().getClassLoader());
        dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", SmallCollectionListFragment.class, getClass().getClassLoader());
        // Requested as a members-only library binding that need not have injections, so
        // BaseListFragment links even if it declares no injected fields.
        supertype = (Binding<BaseListFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseListFragment", SmallCollectionListFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(collectionsRepo);
        injectMembersBindings.add(dataLocalization);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SmallCollectionListFragment get() {
        SmallCollectionListFragment result =
                new SmallCollectionListFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SmallCollectionListFragment object) {
        object.collectionsRepo = collectionsRepo.get();
        object.dataLocalization = dataLocalization.get();
        // The subclass fields are set first, then the superclass fields on the same instance.
        supertype.injectMembers(object);
    }

}
