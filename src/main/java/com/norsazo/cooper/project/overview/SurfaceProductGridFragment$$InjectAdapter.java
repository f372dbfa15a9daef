package com.norsazo.cooper.project.overview;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Binding for SurfaceProductGridFragment
 */
public final class SurfaceProductGridFragment$$InjectAdapter extends Binding<SurfaceProductGridFragment> {

    private Binding<ColourDataRepository> colourRepo;
    private Binding<ProductRepository> productRepo;
    private Binding<BaseFragment> supertype;

    /**
     * Constructor for SurfaceProductGridFragment.
     */
    public SurfaceProductGridFragment$$InjectAdapter() {
        // false: not a singleton, so each get() builds a fresh fragment.
        super("com.norsazo.cooper.project.overview.SurfaceProductGridFragment", "members/com.norsazo.cooper.project.overview.SurfaceProductGridFragment", false, SurfaceProductGridFragment.class);
    }

    /**
     * Retrieves all the required dependencies for the Binding and links them to their respective
     * bindings.
     *
     * @param linker  used to create the dependencies of this Binding and link it to them.
     */
    @Override
    public void attach(Linker linker) {
        // Key strings must match the fully qualified class names exactly.
        colourRepo = (Binding<ColourDataRepository>)linker.requestBinding("com.norsazo.colour.ColourDataRepository", SurfaceProductGridFragment.class, getClass().getClassLoader());
        productRepo = (Binding<ProductRepository>)linker.requestBinding("com.norsazo.product.ProductRepository", SurfaceProductGridFragment.class, getClass().getClassLoader());
        // The members/ key asks only for BaseFragment's field injection, since BaseFragment is not
        // built here.
        supertype = (Binding<BaseFragment>)linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", SurfaceProductGridFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Lets Dagger know all of the other Binding objects that this Binding depends on.
     *
     * @param getBindings a compilation of the injectable fields of this Binding.
     * @param injectMembersBindings a compilation of the injectable fields on {@code injectableType}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are field dependencies; the fragment is built through its empty constructor,
        // so getBindings stays empty.
        injectMembersBindings.add(colourRepo);
        injectMembersBindings.add(productRepo);
        injectMembersBindings.add(supertype);
    }

    /**
     * Performs field injection on the given object for all of the fields
     * that have the @Inject annotation.
     * @return the SurfaceProductGridFragment that is injected.
     */
    @Override
    public SurfaceProductGridFragment get() {
        SurfaceProductGridFragment result = new SurfaceProductGridFragment();
        // Fields are filled right after construction, before get() returns.
        injectMembers(result);
        return result;
    }

    /**
     * @param object  object to perform field injection into.
     */
    @Override
    public void injectMembers(SurfaceProductGridFragment object) {
        // Fields declared here are set first, then BaseFragment's through the supertype binding;
        // this also works on a fragment made by newInstance.
        object.colourRepo = colourRepo.get();
        object.productRepo = productRepo.get();
        supertype.injectMembers(object);
    }

}
