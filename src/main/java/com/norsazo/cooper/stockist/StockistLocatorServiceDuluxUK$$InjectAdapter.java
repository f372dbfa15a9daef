/*
 * Dagger binding that builds a StockistLocatorServiceDuluxUK through its four-argument
 * constructor. The linker first calls attach to resolve one binding per constructor parameter.
 * getDependencies then reports those bindings to the graph, and get pulls a value from each to
 * construct the service.
 */
package com.norsazo.cooper.stockist;

import com.norsazo.cooper.infrastructure.GeocodeService;
import com.norsazo.cooper.infrastructure.MainThreadBus;
import com.norsazo.cooper.infrastructure.network.http.WebClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StockistLocatorServiceDuluxUK$$InjectAdapter extends Binding<StockistLocatorServiceDuluxUK> {
  private Binding<MainThreadBus> bus;
  private Binding<WebClient> webClient;
  private Binding<GeocodeService> geocoder;
  private Binding<String> serviceUrl;

  public StockistLocatorServiceDuluxUK$$InjectAdapter() {
    // The keys are the provide key and the members-injection key for the service class; the false
    // flag marks the binding as not a singleton.
    super("com.norsazo.cooper.stockist.StockistLocatorServiceDuluxUK", "members/com.norsazo.cooper.stockist.StockistLocatorServiceDuluxUK", false, StockistLocatorServiceDuluxUK.class);
  }

  @Override
  public void attach(Linker linker) {
    bus = (Binding<MainThreadBus>) linker.requestBinding("com.norsazo.cooper.infrastructure.MainThreadBus", StockistLocatorServiceDuluxUK.class, getClass().getClassLoader());
    webClient = (Binding<WebClient>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.http.WebClient", StockistLocatorServiceDuluxUK.class, getClass().getClassLoader());
    geocoder = (Binding<GeocodeService>) linker.requestBinding("com.norsazo.cooper.infrastructure.GeocodeService", StockistLocatorServiceDuluxUK.class, getClass().getClassLoader());
    // The URL is requested under the plain java.lang.String key with no qualifier, so it gets
    // whatever String binding the object graph supplies.
    serviceUrl = (Binding<String>) linker.requestBinding("java.lang.String", StockistLocatorServiceDuluxUK.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are constructor dependencies, so they go into getBindings and injectMembersBindings
    // stays untouched.
    getBindings.add(bus);
    getBindings.add(webClient);
    getBindings.add(geocoder);
    getBindings.add(serviceUrl);
  }

  @Override
  public StockistLocatorServiceDuluxUK get() {
    // Called on each request for the service; with the non-singleton flag, each call builds a new
    // instance.
    return new StockistLocatorServiceDuluxUK(bus.get(), webClient.get(), geocoder.get(), serviceUrl.get());
  }

}
