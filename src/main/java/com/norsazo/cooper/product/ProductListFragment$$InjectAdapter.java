/*
 * Wires a ProductListFragment for Dagger 1. attach looks up bindings for the colour repository,
 * the product repository, the Otto event bus and the BaseListFragment members, and getDependencies
 * reports them as member-injection needs. injectMembers fills the fragment's fields from these
 * bindings before injecting the superclass members. get creates a new fragment and injects it,
 * which works only once attach has set the bindings.
 */
package com.norsazo.cooper.product;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.product.ProductRepository;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that delegates to members' injected constructor or instance methods.
 */
public final class ProductListFragment$$InjectAdapter extends Binding<ProductListFragment> {
  private Binding<ColourDataRepository> colourRepo;
  private Binding<ProductRepository> productRepo;
  private Binding<Bus> bus;
  private Binding<BaseListFragment> supertype;

  public ProductListFragment$$InjectAdapter() {
    // Not a singleton, as the false flag shows, so each get call returns a separate fragment.
    super(
        "com.norsazo.cooper.product.ProductListFragment",
        "members/com.norsazo.cooper.product.ProductListFragment",
        false,
        ProductListFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    this.colourRepo = (Binding<ColourDataRepository>)linker.requestBinding(
        "com.norsazo.colour.ColourDataRepository",
        ProductListFragment.class,
        getClass().getClassLoader());
    this.productRepo = (Binding<ProductRepository>)linker.requestBinding(
        "com.norsazo.product.ProductRepository",
        ProductListFragment.class,
        getClass().getClassLoader());
    this.bus = (Binding<Bus>)linker.requestBinding(
        "com.squareup.otto.Bus",
        ProductListFragment.class,
        getClass().getClassLoader());
    // Superclass members are requested by their members key and injected last in injectMembers,
    // after this class's own fields.
    supertype =
        (Binding<BaseListFragment>)linker.requestBinding(
        "members/com.norsazo.cooper.base.BaseListFragment",
        ProductListFragment.class,
        getClass().getClassLoader(),
        false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(colourRepo);
    injectMembersBindings.add(productRepo);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ProductListFragment get() {
    ProductListFragment result = new ProductListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProductListFragment object) {
    // Each field value comes from that binding's get, so whether the same repository instance is
    // shared depends on how it is bound in the object graph.
    object.colourRepo = colourRepo.get();
    object.productRepo = productRepo.get();
    object.bus = bus.get();
    supertype.injectMembers(object);
  }

}
