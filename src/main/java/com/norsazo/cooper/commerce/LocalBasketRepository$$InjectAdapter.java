/*
 * Lets the Dagger object graph build the LocalBasketRepository singleton: attach looks up bindings
 * for the three constructor dependencies by their type keys, getDependencies reports them so the
 * graph can be validated, and get constructs the repository from them.
 */
package com.norsazo.cooper.commerce;

import com.norsazo.product.ProductRepository;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.text.NumberFormat;
import java.util.Set;

/**
 * A binding to create LocalBasketRepository instances.
 */
public final class LocalBasketRepository$$InjectAdapter extends Binding<LocalBasketRepository>{
  private Binding<Bus> bus;
  private Binding<ProductRepository> productRepo;
  private Binding<NumberFormat> currencyFormatter;

  public LocalBasketRepository$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on the
    // class.
    super("com.norsazo.cooper.commerce.LocalBasketRepository", "members/com.norsazo.cooper.commerce.LocalBasketRepository", true, LocalBasketRepository.class );
  }
  
  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", LocalBasketRepository.class, getClass().getClassLoader());
    productRepo = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", LocalBasketRepository.class, getClass().getClassLoader());
    currencyFormatter = (Binding<NumberFormat>) linker.requestBinding("java.text.NumberFormat", LocalBasketRepository.class, getClass().getClassLoader());
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings){
    getBindings.add(bus);
    getBindings.add(productRepo);
    getBindings.add(currencyFormatter);
  }
  
  @Override
  public LocalBasketRepository get() {
    // Relies on attach having run first; arguments are passed in the constructor's order of bus,
    // product repository and currency formatter.
    return new LocalBasketRepository(bus.get(), productRepo.get(), currencyFormatter.get());
  }
}
