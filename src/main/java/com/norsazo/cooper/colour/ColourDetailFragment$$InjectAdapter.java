/*
 * Wires ColourDetailFragment into Dagger's object graph through generated code rather than
 * reflection. attach must run first: it asks the Linker for one binding per injected field, plus a
 * members binding for BaseFragment, and keeps each one in a field. getDependencies reports those
 * same bindings so the graph can link them. injectMembers then copies each binding's value into
 * the fragment's package-visible fields and hands over to the supertype binding. get builds a new
 * fragment with the no-argument constructor and injects it.
 */
package com.norsazo.cooper.colour;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.InterfaceStyle;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.ColourReproductionWarning;
import com.norsazo.cooper.infrastructure.SharingService;
import com.norsazo.cooper.infrastructure.TypefaceRepository;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.ordertesters.ShoppingBasket;
import com.norsazo.cooper.visualizer.CompatibilityManager;
import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ColourDetailFragment$$InjectAdapter extends Binding<ColourDetailFragment>
{
    private Binding<CompatibilityManager> compatibilityManager;
    private Binding<ColourDataRepository> colourRepository;
    private Binding<ProductRepository> productRepository;
    private Binding<SavedItemsRepository> savedItemsRepository;
    private Binding<ShoppingBasket> shoppingBasket;
    private Binding<DataLocalization> dataLocalization;
    private Binding<SharingService> sharingService;
    private Binding<ColourReproductionWarning> reproductionWarning;
    private Binding<InterfaceStyle> interfaceStyle;
    private Binding<TypefaceRepository> typefaceRepository;
    /**
     * Members-injection binding for BaseFragment, so fields declared on the superclass are filled
     * by its own adapter rather than here.
     */
    private Binding<BaseFragment> supertype;

    public ColourDetailFragment$$InjectAdapter()
    {
        // The first key lets the graph provide a ColourDetailFragment directly; the members/ key
        // serves members injection only. false marks the binding as not a singleton, so each get
        // call yields a new fragment.
        super("com.norsazo.cooper.colour.ColourDetailFragment", "members/com.norsazo.cooper.colour.ColourDetailFragment", false, ColourDetailFragment.class);
    }

    @Override
    public void attach(Linker linker)
    {
        // Each request only returns a binding handle, which may not be linked yet. Values are
        // therefore read later, in injectMembers, never here.
        compatibilityManager = (Binding<CompatibilityManager>) linker.requestBinding("com.norsazo.cooper.visualizer.CompatibilityManager", ColourDetailFragment.class, getClass().getClassLoader());
        colourRepository = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", ColourDetailFragment.class, getClass().getClassLoader());
        productRepository = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", ColourDetailFragment.class, getClass().getClassLoader());
        savedItemsRepository = (Binding<SavedItemsRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", ColourDetailFragment.class, getClass().getClassLoader());
        shoppingBasket = (Binding<ShoppingBasket>) linker.requestBinding("com.norsazo.cooper.ordertesters.ShoppingBasket", ColourDetailFragment.class, getClass().getClassLoader());
        dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", ColourDetailFragment.class, getClass().getClassLoader());
        sharingService = (Binding<SharingService>) linker.requestBinding("com.norsazo.cooper.infrastructure.SharingService", ColourDetailFragment.class, getClass().getClassLoader());
        reproductionWarning = (Binding<ColourReproductionWarning>) linker.requestBinding("com.norsazo.cooper.infrastructure.ColourReproductionWarning", ColourDetailFragment.class, getClass().getClassLoader());
        interfaceStyle = (Binding<InterfaceStyle>) linker.requestBinding("com.norsazo.cooper.InterfaceStyle", ColourDetailFragment.class, getClass().getClassLoader());
        typefaceRepository = (Binding<TypefaceRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.TypefaceRepository", ColourDetailFragment.class, getClass().getClassLoader());
        // The members/ prefix asks for injection into an existing object's fields, not for
        // construction of a new BaseFragment.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", ColourDetailFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Every binding goes into the members-injection set and nothing goes into getBindings. The
        // fragment is built with a plain constructor and needs no constructor arguments.
        injectMembersBindings.add(compatibilityManager);
        injectMembersBindings.add(colourRepository);
        injectMembersBindings.add(productRepository);
        injectMembersBindings.add(savedItemsRepository);
        injectMembersBindings.add(shoppingBasket);
        injectMembersBindings.add(dataLocalization);
        injectMembersBindings.add(sharingService);
        injectMembersBindings.add(reproductionWarning);
        injectMembersBindings.add(interfaceStyle);
        injectMembersBindings.add(typefaceRepository);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ColourDetailFragment get()
    {
        final ColourDetailFragment result = new ColourDetailFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ColourDetailFragment object)
    {
        // Each value comes from its binding's get, so how a type is bound decides whether it is
        // shared or new. A NullPointerException here means attach has not run yet.
        object.compatibilityManager = compatibilityManager.get();
        object.colourRepository = colourRepository.get();
        object.productRepository = productRepository.get();
        object.savedItemsRepository = savedItemsRepository.get();
        object.shoppingBasket = shoppingBasket.get();
        object.dataLocalization = dataLocalization.get();
        object.sharingService = sharingService.get();
        object.reproductionWarning = reproductionWarning.get();
        object.interfaceStyle = interfaceStyle.get();
        object.typefaceRepository = typefaceRepository.get();
        // Superclass fields are filled last, after this class's own fields.
        supertype.injectMembers(object);
    }
}
