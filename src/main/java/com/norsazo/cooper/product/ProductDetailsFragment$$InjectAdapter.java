/*
 * Wires ProductDetailsFragment into a Dagger 1 object graph. The constructor registers the
 * fragment under its provider key and its members-injection key. attach asks the Linker for one
 * binding per injected field, plus the BaseFragment members binding. getDependencies reports all
 * of those bindings as members-injection dependencies, and get or injectMembers then copies each
 * binding's instance into the fragment's package-visible fields. attach must run before get or
 * injectMembers, because until then every binding field is null.
 */
package com.norsazo.cooper.product;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.product.ProductRepository;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

public final class ProductDetailsFragment$$InjectAdapter extends Binding<ProductDetailsFragment> {
    private Binding<ProductRepository> productRepository;
    private Binding<ColourDataRepository> colourRepository;
    private Binding<DataLocalization> dataLocalization;
    private Binding<SavedItemsRepository> savedItemsRepository;
    private Binding<Bus> bus;
    private Binding<Executor> mainThreadExecutor;
    private Binding<WebClient> webClient;
    private Binding<ColourPickerHelper> colourPickerHelper;
    /**
     * Members-injection binding for BaseFragment; it fills the superclass's own injected fields
     * after this class's fields are set.
     */
    private Binding<BaseFragment> supertype;

    public ProductDetailsFragment$$InjectAdapter() {
        // The false flag marks the binding as not singleton-scoped, so each get() builds a new
        // fragment. The class argument records which type required this binding.
        super("com.norsazo.cooper.product.ProductDetailsFragment", "members/com.norsazo.cooper.product.ProductDetailsFragment", false,
                ProductDetailsFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        productRepository = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", ProductDetailsFragment.class,
                getClass().getClassLoader());
        colourRepository = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", ProductDetailsFragment.class,
                getClass().getClassLoader());
        dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", ProductDetailsFragment.class,
                getClass().getClassLoader());
        savedItemsRepository = (Binding<SavedItemsRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository",
                ProductDetailsFragment.class, getClass().getClassLoader());
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ProductDetailsFragment.class, getClass().getClassLoader());
        // The key carries the Threading.MainThread qualifier, so it resolves only to an Executor
        // bound with that annotation and not to a plain Executor binding.
        mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor",
                ProductDetailsFragment.class, getClass().getClassLoader());
        webClient = (Binding<WebClient>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.http.WebClient", ProductDetailsFragment.class,
                getClass().getClassLoader());
        colourPickerHelper = (Binding<ColourPickerHelper>) linker.requestBinding("com.norsazo.cooper.product.ColourPickerHelper", ProductDetailsFragment.class,
                getClass().getClassLoader());
        // Requested under its "members/" key, so this binding injects BaseFragment's fields into
        // an existing instance instead of constructing one.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", ProductDetailsFragment.class,
                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All nine bindings go into the members-injection set and none into the get set. The
        // fragment is built with its no-argument constructor and takes every dependency through
        // fields.
        injectMembersBindings.add(productRepository);
        injectMembersBindings.add(colourRepository);
        injectMembersBindings.add(dataLocalization);
        injectMembersBindings.add(savedItemsRepository);
        injectMembersBindings.add(bus);
        injectMembersBindings.add(mainThreadExecutor);
        injectMembersBindings.add(webClient);
        injectMembersBindings.add(colourPickerHelper);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ProductDetailsFragment get() {
        ProductDetailsFragment result = new ProductDetailsFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ProductDetailsFragment object) {
        object.productRepository = productRepository.get();
        object.colourRepository = colourRepository.get();
        object.dataLocalization = dataLocalization.get();
        object.savedItemsRepository = savedItemsRepository.get();
        object.bus = bus.get();
        object.mainThreadExecutor = mainThreadExecutor.get();
        object.webClient = webClient.get();
        object.colourPickerHelper = colourPickerHelper.get();
        // Superclass fields are filled last, after every field declared on ProductDetailsFragment
        // has been assigned.
        supertype.injectMembers(object);
    }
}
