/*
 * Dagger binding that builds FindStockistFragment instances and fills their injected fields.
 * attach asks the Linker for one binding per injected field plus the members binding of
 * BaseFragment, and getDependencies reports those same bindings back for graph validation. get
 * creates a fragment with the no-argument constructor and passes it to injectMembers, which copies
 * each binding's current value into the matching package-visible field. attach must run before get
 * or injectMembers, because until then every binding field is null.
 */
package com.norsazo.cooper.stockist;

import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.infrastructure.LocationService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding between a java class and the generated code
 */
public final class FindStockistFragment$$InjectAdapter extends Binding<FindStockistFragment> {
    /**
     * Field bindings
     */
    private Binding<LocationService> locService;
    private Binding<com.squareup.otto.Bus> bus;
    private Binding<StockistLocatorService> stockistLocator;
    private Binding<ProductRangeSpinnerAdapter.Factory> productRangeAdapterFactory;
    private Binding<StockistPreferences> stockistPreferences;
    /** Inheritances Bindings  **/
    private Binding<BaseFragment> supertype;

    /**
     * Creates a binding to FindStockistFragment
     */
    public FindStockistFragment$$InjectAdapter() {
        // Arguments are the provide key, the members-injection key (prefixed with "members/"), a
        // singleton flag of false so each get() builds a new fragment, and the class that requires
        // the binding.
        super("com.norsazo.cooper.stockist.FindStockistFragment", "members/com.norsazo.cooper.stockist.FindStockistFragment", false, FindStockistFragment.class);
    }

    /**
     * Called to link fields to its dependencies.
     * Requests the binding for each
     * Inject annotated field.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // Each key is the fully qualified name of the field's type. A nested type uses the binary
        // "$" form, as with ProductRangeSpinnerAdapter$Factory below.
        locService = (Binding<LocationService>) linker.requestBinding("com.norsazo.cooper.infrastructure.LocationService", FindStockistFragment.class, getClass().getClassLoader());
        bus = (Binding<com.squareup.otto.Bus>) linker.requestBinding("com.squareup.otto.Bus", FindStockistFragment.class, getClass().getClassLoader());
        stockistLocator = (Binding<StockistLocatorService>) linker.requestBinding("com.norsazo.cooper.stockist.StockistLocatorService", FindStockistFragment.class, getClass().getClassLoader());
        productRangeAdapterFactory = (Binding<ProductRangeSpinnerAdapter.Factory>) linker.requestBinding("com.norsazo.cooper.stockist.ProductRangeSpinnerAdapter$Factory", FindStockistFragment.class, getClass().getClassLoader());
        stockistPreferences = (Binding<StockistPreferences>) linker.requestBinding("com.norsazo.cooper.stockist.StockistPreferences", FindStockistFragment.class, getClass().getClassLoader());
        // The "members/" key asks for BaseFragment's field-injection binding rather than a
        // provider, so the superclass's injected fields are filled as well.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", FindStockistFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Visits all field dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Everything goes into injectMembersBindings and nothing into getBindings, because
        // construction takes no injected arguments and only the fields depend on other bindings.
        injectMembersBindings.add(locService);
        injectMembersBindings.add(bus);
        injectMembersBindings.add(stockistLocator);
        injectMembersBindings.add(productRangeAdapterFactory);
        injectMembersBindings.add(stockistPreferences);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns the fully injected instance of FindStockistFragment.
     */
    @Override
    public FindStockistFragment get() {
        FindStockistFragment result = new FindStockistFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the field dependencies only.
     * In order to fulfill the contract imposed by Dagger
     */
    @Override
    public void injectMembers(FindStockistFragment object) {
        object.locService = locService.get();
        object.bus = bus.get();
        object.stockistLocator = stockistLocator.get();
        object.productRangeAdapterFactory = productRangeAdapterFactory.get();
        object.stockistPreferences = stockistPreferences.get();
        // The superclass's fields are injected after this class's own five fields.
        supertype.injectMembers(object);
    }

}
