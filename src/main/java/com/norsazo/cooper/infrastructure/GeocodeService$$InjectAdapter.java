/*
 * Dagger binding that constructs GeocodeService from a Geocoder and the Executor qualified with
 * Threading.Network.
 */
package com.norsazo.cooper.infrastructure;

import android.location.Geocoder;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

public final class GeocodeService$$InjectAdapter extends Binding<GeocodeService> {
  private Binding<Geocoder> geocoder;
  private Binding<Executor> requestExecutor;

  public GeocodeService$$InjectAdapter() {
    super("com.norsazo.cooper.infrastructure.GeocodeService", "members/com.norsazo.cooper.infrastructure.GeocodeService", false, GeocodeService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    geocoder = (Binding<Geocoder>) linker.requestBinding("android.location.Geocoder", GeocodeService.class, getClass().getClassLoader());
    // The qualifier in the key selects the network executor rather than any unqualified Executor
    // binding.
    requestExecutor = (Binding<Executor>) linker.requestBinding("@com.norsazo.cooper.base.Threading$Network()/java.util.concurrent.Executor", GeocodeService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as get bindings so both are linked before get runs.
    getBindings.add(geocoder);
    getBindings.add(requestExecutor);
  }

  @Override
  public GeocodeService get() {
    // Builds a new service on each call.
    return new GeocodeService(geocoder.get(), requestExecutor.get());
  }

}
