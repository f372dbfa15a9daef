/*
 * Dagger binding that creates StockistDetailMapFragment instances and fills their injected
 * geocoder and main-thread executor. attach must run before get or injectMembers, since it is what
 * resolves each binding field from its key. injectMembers then sets the two fields and hands the
 * object to the SupportMapFragment members binding for the inherited members.
 */
package com.norsazo.cooper.stockist;

import com.norsazo.cooper.infrastructure.GeocodeService;
import com.google.android.gms.maps.SupportMapFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

public final class StockistDetailMapFragment$$InjectAdapter
        extends Binding<StockistDetailMapFragment> {
    private Binding<GeocodeService> geocoder;
    private Binding<Executor> mainThreadExecutor;
    private Binding<SupportMapFragment> supertype;

    public StockistDetailMapFragment$$InjectAdapter() {
        super("com.norsazo.cooper.stockist.StockistDetailMapFragment", "members/com.norsazo.cooper.stockist.StockistDetailMapFragment", false, StockistDetailMapFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        geocoder = (Binding<GeocodeService>) linker.requestBinding("com.norsazo.cooper.infrastructure.GeocodeService", StockistDetailMapFragment.class, getClass().getClassLoader());
        // The qualifier prefix picks the Executor bound under Threading.MainThread, which the
        // fragment uses to bring geocode results back to the UI thread.
        mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor", StockistDetailMapFragment.class, getClass().getClassLoader());
        // Requests members injection for the Google Maps base class rather than a provider of it.
        supertype = (Binding<SupportMapFragment>) linker.requestBinding("members/com.google.android.gms.maps.SupportMapFragment", StockistDetailMapFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only members bindings are reported, since construction uses the no-argument constructor.
        injectMembersBindings.add(geocoder);
        injectMembersBindings.add(mainThreadExecutor);
        injectMembersBindings.add(supertype);
    }

    @Override
    public StockistDetailMapFragment get() {
        StockistDetailMapFragment result = new StockistDetailMapFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(StockistDetailMapFragment object) {
        object.geocoder = geocoder.get();
        object.mainThreadExecutor = mainThreadExecutor.get();
        // Runs after the subclass fields are set, so the supertype binding is the last injection
        // step.
        supertype.injectMembers(object);
    }

}
