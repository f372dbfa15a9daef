/*
 * Builds WebserviceProductBarcodeService instances for Dagger's runtime graph through constructor
 * injection. The linker first calls attach, which looks up one binding per constructor parameter
 * and stores it in the four fields. get then asks each binding for its value and passes the
 * values, in constructor order, to a new instance. getDependencies reports the same four bindings
 * so the graph can be checked and linked, and because the binding is not a singleton, every get
 * call constructs a fresh service.
 */
package com.norsazo.cooper.infrastructure;

import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A Dagger binding that constructs {@link WebserviceProductBarcodeService} instances.
 */
public final class WebserviceProductBarcodeService$$InjectAdapter extends Binding<WebserviceProductBarcodeService> {
  /**
   * Each field stays null until attach runs, so get must not be called before linking.
   */
  private Binding<Executor> mainThreadExecutor;
  private Binding<WebClient> webClient;
  private Binding<ProductRepository> productRepo;
  private Binding<String> barcodeServiceURLTemplate;

  public WebserviceProductBarcodeService$$InjectAdapter() {
    // The false argument marks the binding as not a singleton.
    super("com.norsazo.cooper.infrastructure.WebserviceProductBarcodeService", "members/com.norsazo.cooper.infrastructure.WebserviceProductBarcodeService", false, WebserviceProductBarcodeService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor", WebserviceProductBarcodeService.class, getClass().getClassLoader());
    webClient = (Binding<WebClient>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.http.WebClient", WebserviceProductBarcodeService.class, getClass().getClassLoader());
    productRepo = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", WebserviceProductBarcodeService.class, getClass().getClassLoader());
    // The key pairs the Named qualifier with the String type, so only a String bound under exactly
    // that name satisfies it.
    barcodeServiceURLTemplate = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=BarcodeServiceURLTemplate)/java.lang.String", WebserviceProductBarcodeService.class, getClass().getClassLoader());
  }

  /**
   * Returns a new instance built from the linked bindings.
   */
  @Override
  public WebserviceProductBarcodeService get() {
    WebserviceProductBarcodeService result = new WebserviceProductBarcodeService(mainThreadExecutor.get(), webClient.get(), productRepo.get(), barcodeServiceURLTemplate.get());

    return result;
  }

  /**
   * Adds the bindings required to construct the instance.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(mainThreadExecutor);
    getBindings.add(webClient);
    getBindings.add(productRepo);
    getBindings.add(barcodeServiceURLTemplate);
  }

}
