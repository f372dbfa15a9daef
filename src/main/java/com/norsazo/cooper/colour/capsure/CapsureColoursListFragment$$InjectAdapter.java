/*
 * Supplies Dagger with a binding that builds CapsureColoursListFragment instances and fills their
 * injected fields. The linker calls attach first, which resolves one binding per injected field
 * plus the members binding of BaseListFragment. getDependencies then reports all of them as
 * members-injection dependencies. get creates the fragment with its no-argument constructor and
 * hands it to injectMembers, which copies each resolved value into the matching field and finally
 * lets the superclass binding fill the inherited fields. attach has to run before get or
 * injectMembers, because the binding fields stay null until then.
 */
package com.norsazo.cooper.colour.capsure;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.squareup.otto.Bus;
import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDevice;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A per-fragment Dagger Adapter for the {@link CapsureColoursListFragment} class. This fragment requires a
 * {@linkplain CapsureColoursListFragment#mainThreadExecutor @MainThread @Inject Executor mainThreadExecutor} instance
 * which is injected by Dagger via property injection, rather than via
 * constructor injection (since it doesn't have one).
 */
public final class CapsureColoursListFragment$$InjectAdapter extends Binding<CapsureColoursListFragment> {
    private Binding<Executor> mainThreadExecutor;
    private Binding<CapsureBluetoothDevice> capsureDevice;
    private Binding<Bus> bus;
    private Binding<DataLocalization> dataLocalization;
    private Binding<ColourDataRepository> colourRepo;
    private Binding<BaseListFragment> supertype;

    public CapsureColoursListFragment$$InjectAdapter() {
        // Registers the class name as the provide key and the members/ string as the
        // members-injection key; the false flag marks the binding as not a singleton, so each get
        // builds a new fragment.
        super(CapsureColoursListFragment.class.getName(),
                "members/com.norsazo.cooper.colour.capsure.CapsureColoursListFragment", false, CapsureColoursListFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // The key joins the qualifier annotation and the type, so only an Executor bound with
        // Threading.MainThread matches it, not an unqualified Executor.
        mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor", CapsureColoursListFragment.class, getClass().getClassLoader());
        capsureDevice = (Binding<CapsureBluetoothDevice>) linker.requestBinding("com.fendador.bluetooth.capsuredevice.CapsureBluetoothDevice", CapsureColoursListFragment.class, getClass().getClassLoader());
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", CapsureColoursListFragment.class, getClass().getClassLoader());
        dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", CapsureColoursListFragment.class, getClass().getClassLoader());
        colourRepo = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", CapsureColoursListFragment.class, getClass().getClassLoader());
        // Asks for the members binding of BaseListFragment, so the superclass's own injected
        // fields are filled by its own binding rather than here.
        supertype = (Binding<BaseListFragment>)linker.requestBinding("members/com.norsazo.cooper.base.BaseListFragment", CapsureColoursListFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Every binding goes into the members-injection set and getBindings is left untouched, because
     * the fragment is built through a plain constructor with no injected parameters.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mainThreadExecutor);
        injectMembersBindings.add(capsureDevice);
        injectMembersBindings.add(bus);
        injectMembersBindings.add(dataLocalization);
        injectMembersBindings.add(colourRepo);
        injectMembersBindings.add(supertype);
    }

    @Override public CapsureColoursListFragment get() {
        CapsureColoursListFragment result = new CapsureColoursListFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Fields are assigned in the same order attach resolved them, and the superclass members come
     * last, after this class's five fields.
     */
    @Override public void injectMembers(CapsureColoursListFragment object) {
        object.mainThreadExecutor = mainThreadExecutor.get();
        object.capsureDevice = capsureDevice.get();
        object.bus = bus.get();
        object.dataLocalization = dataLocalization.get();
        object.colourRepo = colourRepo.get();
        supertype.injectMembers(object);
    }
}
