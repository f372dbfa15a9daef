/*
 * Fills the @Inject fields of ProductSkuGridFragment through Dagger's runtime binding API. attach
 * asks the linker for one binding per field, plus the member binding of BaseFragment.
 * getDependencies reports these bindings to the graph. injectMembers then copies each resolved
 * value into the fragment's package-visible fields and passes the fragment on to BaseFragment's
 * member binding. attach has to run before get or injectMembers, since the binding fields stay
 * null until then.
 */
package com.norsazo.cooper.commerce;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.product.ColourPickerHelper;
import com.norsazo.product.ProductRepository;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.text.NumberFormat;
import java.util.Set;

/**
 * Binding that injects the members of {@link ProductSkuGridFragment}.
 */
public final class ProductSkuGridFragment$$InjectAdapter extends Binding<ProductSkuGridFragment> {
  private Binding<Bus> bus;
  private Binding<ProductRepository> productRepo;
  private Binding<ColourPickerHelper> colourPickerHelper;
  private Binding<ColourDataRepository> colourDataRepository;
  private Binding<DataLocalization> dataLocalization;
  private Binding<LocalBasketRepository> localBasketRepository;
  private Binding<NumberFormat> currencyFormatter;
  private Binding<SkuService> webService;
  private Binding<BaseFragment> supertype;

  public ProductSkuGridFragment$$InjectAdapter() {
    // The arguments are the provide key, the members key, a non-singleton flag and the class that
    // requires the binding.
    super("com.norsazo.cooper.commerce.ProductSkuGridFragment", "members/com.norsazo.cooper.commerce.ProductSkuGridFragment", false, ProductSkuGridFragment.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ProductSkuGridFragment.class, getClass().getClassLoader());
    productRepo = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", ProductSkuGridFragment.class, getClass().getClassLoader());
    colourPickerHelper = (Binding<ColourPickerHelper>) linker.requestBinding("com.norsazo.cooper.product.ColourPickerHelper", ProductSkuGridFragment.class, getClass().getClassLoader());
    colourDataRepository = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", ProductSkuGridFragment.class, getClass().getClassLoader());
    dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", ProductSkuGridFragment.class, getClass().getClassLoader());
    localBasketRepository = (Binding<LocalBasketRepository>) linker.requestBinding("com.norsazo.cooper.commerce.LocalBasketRepository", ProductSkuGridFragment.class, getClass().getClassLoader());
    currencyFormatter = (Binding<NumberFormat>) linker.requestBinding("java.text.NumberFormat", ProductSkuGridFragment.class, getClass().getClassLoader());
    webService = (Binding<SkuService>) linker.requestBinding("com.norsazo.cooper.commerce.SkuService", ProductSkuGridFragment.class, getClass().getClassLoader());
    // The false and true flags let BaseFragment bind even when it declares no injected members
    // itself.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", ProductSkuGridFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into the get set, because the fragment
    // takes all its dependencies through fields and none through its constructor.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(productRepo);
    injectMembersBindings.add(colourPickerHelper);
    injectMembersBindings.add(colourDataRepository);
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(localBasketRepository);
    injectMembersBindings.add(currencyFormatter);
    injectMembersBindings.add(webService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ProductSkuGridFragment get() {
    // get builds the fragment with its no-argument constructor and then fills it exactly as
    // injectMembers does for an existing instance.
    ProductSkuGridFragment result = new ProductSkuGridFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProductSkuGridFragment object) {
    object.bus = bus.get();
    object.productRepo = productRepo.get();
    object.colourPickerHelper = colourPickerHelper.get();
    object.colourDataRepository = colourDataRepository.get();
    object.dataLocalization = dataLocalization.get();
    object.localBasketRepository = localBasketRepository.get();
    object.currencyFormatter = currencyFormatter.get();
    object.webService = webService.get();
    // The superclass's members are filled after this class's own fields.
    supertype.injectMembers(object);
  }

}
