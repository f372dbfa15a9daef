/*
 * Dagger binding that creates StockistDetailFragment instances and fills their injected fields.
 * attach must run first, because it looks up one binding per dependency by string key and every
 * binding field is null until then. get builds a new fragment and passes it to injectMembers.
 * injectMembers sets the three fields and then lets the BaseFragment members binding inject the
 * inherited ones.
 */
package com.norsazo.cooper.stockist;

import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.infrastructure.GeocodeService;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

public final class StockistDetailFragment$$InjectAdapter
        extends Binding<StockistDetailFragment> {
    private Binding<Bus> bus;
    private Binding<GeocodeService> geocoder;
    private Binding<Executor> mainThreadExecutor;
    private Binding<BaseFragment> supertype;

    public StockistDetailFragment$$InjectAdapter() {
        // The first key is used when the fragment itself is requested, and the members/ key when
        // only its fields are injected. false means not a singleton, which matches get() building
        // a new fragment on every call.
        super("com.norsazo.cooper.stockist.StockistDetailFragment", "members/com.norsazo.cooper.stockist.StockistDetailFragment", false, StockistDetailFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", StockistDetailFragment.class, getClass().getClassLoader());
        geocoder = (Binding<GeocodeService>) linker.requestBinding("com.norsazo.cooper.infrastructure.GeocodeService", StockistDetailFragment.class, getClass().getClassLoader());
        // The annotation prefix in the key selects the Executor bound under Threading.MainThread
        // rather than an unqualified one.
        mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor", StockistDetailFragment.class, getClass().getClassLoader());
        // The members/ key asks for an injector of BaseFragment's fields, not a provider of
        // BaseFragment objects.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", StockistDetailFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four bindings go into the members set and none into getBindings, because the
        // fragment is built with its no-argument constructor.
        injectMembersBindings.add(bus);
        injectMembersBindings.add(geocoder);
        injectMembersBindings.add(mainThreadExecutor);
        injectMembersBindings.add(supertype);
    }

    @Override
    public StockistDetailFragment get() {
        StockistDetailFragment result = new StockistDetailFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(StockistDetailFragment object) {
        object.bus = bus.get();
        object.geocoder = geocoder.get();
        object.mainThreadExecutor = mainThreadExecutor.get();
        supertype.injectMembers(object);
    }

}
