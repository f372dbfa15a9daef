/*
 * Dagger binding that builds a LocalProductBarcodeService. attach resolves the main-thread
 * executor and the ProductRepository, getDependencies lists both as constructor dependencies, and
 * get calls the constructor with their values. attach must run before get, or both fields are
 * still null.
 */
package com.norsazo.cooper.infrastructure;

import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A binding for {@link com.norsazo.cooper.infrastructure.LocalProductBarcodeService}.
 */
public final class LocalProductBarcodeService$$InjectAdapter
    extends Binding<LocalProductBarcodeService> {
  private Binding<Executor> mainThreadExecutor;
  private Binding<ProductRepository> productRepository;

  public LocalProductBarcodeService$$InjectAdapter() {
    // The false argument makes this a non-singleton binding, so each get creates a new service.
    super("com.norsazo.cooper.infrastructure.LocalProductBarcodeService",
        "members/com.norsazo.cooper.infrastructure.LocalProductBarcodeService", false,
        LocalProductBarcodeService.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key carries the Threading.MainThread qualifier, so only the executor bound under that
    // annotation matches.
    mainThreadExecutor = (Binding<Executor>) linker.requestBinding(
        "@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor",
        LocalProductBarcodeService.class, getClass().getClassLoader());
    productRepository = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository",
        LocalProductBarcodeService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(mainThreadExecutor);
    getBindings.add(productRepository);
  }

  @Override
  public LocalProductBarcodeService get() {
    return new LocalProductBarcodeService(mainThreadExecutor.get(), productRepository.get());
  }
}
