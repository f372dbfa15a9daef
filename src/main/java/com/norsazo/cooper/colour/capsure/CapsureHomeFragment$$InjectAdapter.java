/*
 * Lets Dagger create CapsureHomeFragment and fill its three injected fields. attach resolves the
 * device, the event bus and the main-thread executor bindings, plus the members binding of
 * BaseFragment, and getDependencies lists all four for members injection. get builds the fragment
 * through its public no-argument constructor and passes it to injectMembers, which sets this
 * class's fields first and then the superclass's. attach has to run first, because the binding
 * fields are null until then.
 */
package com.norsazo.cooper.colour.capsure;

import com.norsazo.cooper.base.BaseFragment;
import com.squareup.otto.Bus;
import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDevice;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A per-fragment Dagger Adapter for the {@link CapsureHomeFragment} class. This fragment requires a
 * {@linkplain CapsureHomeFragment#capsureDevice device} instance
 * which is injected by Dagger via property injection, rather than via
 * constructor injection (since it doesn't have one).
 */
public final class CapsureHomeFragment$$InjectAdapter extends Binding<CapsureHomeFragment> {
    private Binding<CapsureBluetoothDevice> capsureDevice;
    private Binding<Bus> bus;
    private Binding<Executor> mainThreadExecutor;
    private Binding<BaseFragment> supertype;

    public CapsureHomeFragment$$InjectAdapter() {
        // The false flag marks the binding as not a singleton, so each get returns a new fragment.
        super(CapsureHomeFragment.class.getName(),
                "members/com.norsazo.cooper.colour.capsure.CapsureHomeFragment", false, CapsureHomeFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        capsureDevice = (Binding<CapsureBluetoothDevice>) linker.requestBinding("com.fendador.bluetooth.capsuredevice.CapsureBluetoothDevice", CapsureHomeFragment.class, getClass().getClassLoader());
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", CapsureHomeFragment.class, getClass().getClassLoader());
        // This key carries the qualifier, so only an Executor bound with Threading.MainThread
        // satisfies it.
        mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor", CapsureHomeFragment.class, getClass().getClassLoader());
        supertype = (Binding<BaseFragment>)linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", CapsureHomeFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(capsureDevice);
        injectMembersBindings.add(bus);
        injectMembersBindings.add(mainThreadExecutor);
        injectMembersBindings.add(supertype);
    }

    @Override public CapsureHomeFragment get() {
        CapsureHomeFragment result = new CapsureHomeFragment();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(CapsureHomeFragment object) {
        object.capsureDevice = capsureDevice.get();
        object.bus = bus.get();
        object.mainThreadExecutor = mainThreadExecutor.get();
        // The superclass members are injected after this class's own three fields.
        supertype.injectMembers(object);
    }
}
