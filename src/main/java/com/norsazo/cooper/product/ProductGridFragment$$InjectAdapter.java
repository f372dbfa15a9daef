/*
 * Wires a ProductGridFragment for Dagger 1. attach asks the linker for bindings of the colour
 * repository, the product repository, the product-wizard filters repository and the BaseFragment
 * members, and getDependencies reports them. injectMembers then copies their values into the
 * fragment's package-visible fields before running the superclass injection. attach must have run
 * before get or injectMembers, because the binding fields stay null until then.
 */
package com.norsazo.cooper.product;

import com.norsazo.base.ProductFiltersRepository;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that delegates to members' injected constructor or instance methods.
 */
public final class ProductGridFragment$$InjectAdapter extends Binding<ProductGridFragment> {
  private Binding<ColourDataRepository> colourRepo;
  private Binding<ProductRepository> productRepo;
  private Binding<ProductFiltersRepository> productFilterRepo;
  private Binding<BaseFragment> supertype;

  public ProductGridFragment$$InjectAdapter() {
    // Registered under the plain class key and a "members/" key. The false flag marks the binding
    // as not a singleton, so each get returns a new fragment.
    super(
        "com.norsazo.cooper.product.ProductGridFragment",
        "members/com.norsazo.cooper.product.ProductGridFragment",
        false,
        ProductGridFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    this.colourRepo = (Binding<ColourDataRepository>)linker.requestBinding(
        "com.norsazo.colour.ColourDataRepository",
        ProductGridFragment.class,
        getClass().getClassLoader());
    this.productRepo = (Binding<ProductRepository>)linker.requestBinding(
        "com.norsazo.product.ProductRepository",
        ProductGridFragment.class,
        getClass().getClassLoader());
    // The key carries the ProductWizard qualifier in front of the type, matching the qualified
    // field, so an unqualified ProductFiltersRepository binding is not used here.
    this.productFilterRepo = (Binding<ProductFiltersRepository>)linker.requestBinding(
        "@com.norsazo.cooper.base.ProductFilters$ProductWizard()/com.norsazo.base.ProductFiltersRepository",
        ProductGridFragment.class,
        getClass().getClassLoader());
    supertype =
        (Binding<BaseFragment>)linker.requestBinding(
        "members/com.norsazo.cooper.base.BaseFragment",
        ProductGridFragment.class,
        getClass().getClassLoader(),
        false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member-injection dependencies are reported. getBindings stays empty because the
    // fragment is built with its no-argument constructor.
    injectMembersBindings.add(colourRepo);
    injectMembersBindings.add(productRepo);
    injectMembersBindings.add(productFilterRepo);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ProductGridFragment get() {
    ProductGridFragment result = new ProductGridFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProductGridFragment object) {
    object.colourRepo = colourRepo.get();
    object.productRepo = productRepo.get();
    object.productFilterRepo = productFilterRepo.get();
    supertype.injectMembers(object);
  }

}
