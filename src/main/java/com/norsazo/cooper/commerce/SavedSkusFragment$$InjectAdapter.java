/*
 * Dagger binding that builds a SavedSkusFragment with its no-argument constructor and fills its
 * injected fields. attach() resolves one binding per field, plus a members binding for
 * CheckoutFragment. getDependencies() reports them to the graph. injectMembers() copies each
 * resolved value into the fragment and then lets the CheckoutFragment binding inject the inherited
 * fields, so attach() must run before get() or injectMembers().
 */
package com.norsazo.cooper.commerce;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.saveditems.SelectedSaveableFragment;
import com.norsazo.product.ProductRepository;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dependency-injection adapter for {@link SavedSkusFragment}.
 */
public final class SavedSkusFragment$$InjectAdapter extends Binding<SavedSkusFragment> {

    /** Stored dependencies */
    private Binding<Bus> bus;
    private Binding<LocalBasketRepository> basketRepository;
    private Binding<ProductRepository> productRepo;
    private Binding<ColourDataRepository> colourDataRepo;
    private Binding<DataLocalization> dataLocalization;
    private Binding<SelectedSaveableFragment> selectedSaveableFragment;
    private Binding<CheckoutFragment> supertype;

    public SavedSkusFragment$$InjectAdapter() {
        // Passes the provide key, the members key, false so a new fragment is made per get(), and
        // the class the binding is for.
        super("com.norsazo.cooper.commerce.SavedSkusFragment", "members/com.norsazo.cooper.commerce.SavedSkusFragment", false, SavedSkusFragment.class);
    }

    /** Binds the class' dependencies */
    @Override
    public void attach(Linker linker) {

        // Each binding is requested by the fully qualified key of its type, with SavedSkusFragment
        // named as the type that needs it.
        bus = (Binding<Bus>) linker.requestBinding(
                "com.squareup.otto.Bus", SavedSkusFragment.class, getClass().getClassLoader());
        basketRepository = (Binding<LocalBasketRepository>) linker.requestBinding(
                "com.norsazo.cooper.commerce.LocalBasketRepository", SavedSkusFragment.class, getClass().getClassLoader());
        productRepo = (Binding<ProductRepository>) linker.requestBinding(
                "com.norsazo.product.ProductRepository", SavedSkusFragment.class, getClass().getClassLoader());
        colourDataRepo = (Binding<ColourDataRepository>) linker.requestBinding(
                "com.norsazo.colour.ColourDataRepository", SavedSkusFragment.class, getClass().getClassLoader());
        dataLocalization = (Binding<DataLocalization>) linker.requestBinding(
                "com.norsazo.cooper.base.DataLocalization", SavedSkusFragment.class, getClass().getClassLoader());
        selectedSaveableFragment = (Binding<SelectedSaveableFragment>) linker.requestBinding(
                "com.norsazo.cooper.saveditems.SelectedSaveableFragment", SavedSkusFragment.class, getClass().getClassLoader());
        // The members key injects CheckoutFragment's fields into this same instance. In Dagger's
        // requestBinding, false means CheckoutFragment need not declare injections, and true marks
        // the request as library-style.
        supertype = (Binding<CheckoutFragment>) linker.requestBinding(
                "members/com.norsazo.cooper.commerce.CheckoutFragment", SavedSkusFragment.class, getClass().getClassLoader(), false, true);
    }

    /** Adds the dependencies */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All go into the members-injection set and none into the get set, because the fragment is
        // built without constructor arguments and only its fields are injected.
        injectMembersBindings.add(bus);
        injectMembersBindings.add(basketRepository);
        injectMembersBindings.add(productRepo);
        injectMembersBindings.add(colourDataRepo);
        injectMembersBindings.add(dataLocalization);
        injectMembersBindings.add(selectedSaveableFragment);
        injectMembersBindings.add(supertype);
    }

    /** Injects the injectable properties */
    @Override
    public void injectMembers(SavedSkusFragment object) {
        object.bus = bus.get();
        object.basketRepository = basketRepository.get();
        object.productRepo = productRepo.get();
        object.colourDataRepo = colourDataRepo.get();
        object.dataLocalization = dataLocalization.get();
        object.selectedSaveableFragment = selectedSaveableFragment.get();
        // Runs after the subclass fields are set, so CheckoutFragment's fields are filled last on
        // the same object.
        supertype.injectMembers(object);
    }

    /** Creates an instance and injects its dependencies */
    @Override
    public SavedSkusFragment get() {
        // Constructs the fragment directly and then injects it, so every get() returns a new,
        // fully injected fragment.
        SavedSkusFragment result = new SavedSkusFragment();
        injectMembers(result);
        return result;
    }
}
