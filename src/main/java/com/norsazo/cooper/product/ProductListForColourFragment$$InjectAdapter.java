/*
 * Wires a ProductListForColourFragment for Dagger 1. attach asks the linker for the colour
 * repository, the data localization and the BaseFragment members, getDependencies lists them, and
 * injectMembers assigns them. get builds a fresh fragment with its no-argument constructor and
 * injects it. Both get and injectMembers need attach to have run first.
 */
package com.norsazo.cooper.product;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that delegates to members' injected constructor or instance methods.
 */
public final class ProductListForColourFragment$$InjectAdapter extends Binding<ProductListForColourFragment> {
  private Binding<ColourDataRepository> colourRepository;
  private Binding<DataLocalization> dataLocalization;
  private Binding<BaseFragment> supertype;

  public ProductListForColourFragment$$InjectAdapter() {
    // The false flag means the binding is not a singleton, so every get yields a new instance.
    super(
        "com.norsazo.cooper.product.ProductListForColourFragment",
        "members/com.norsazo.cooper.product.ProductListForColourFragment",
        false,
        ProductListForColourFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    this.colourRepository = (Binding<ColourDataRepository>)linker.requestBinding(
        "com.norsazo.colour.ColourDataRepository",
        ProductListForColourFragment.class,
        getClass().getClassLoader());
    this.dataLocalization = (Binding<DataLocalization>)linker.requestBinding(
        "com.norsazo.cooper.base.DataLocalization",
        ProductListForColourFragment.class,
        getClass().getClassLoader());
    // The superclass is requested by its members key, so its own injected fields are filled after
    // this class's fields in injectMembers.
    supertype =
        (Binding<BaseFragment>)linker.requestBinding(
        "members/com.norsazo.cooper.base.BaseFragment",
        ProductListForColourFragment.class,
        getClass().getClassLoader(),
        false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member-injection dependencies are listed, because construction needs no arguments.
    injectMembersBindings.add(colourRepository);
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ProductListForColourFragment get() {
    ProductListForColourFragment result = new ProductListForColourFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProductListForColourFragment object) {
    object.colourRepository = colourRepository.get();
    object.dataLocalization = dataLocalization.get();
    supertype.injectMembers(object);
  }

}
