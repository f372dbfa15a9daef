/*
 * Dagger binding that builds a LocationService from the LocationManager and the Otto Bus. attach
 * looks up both, getDependencies lists them as constructor dependencies, and get passes their
 * values to the constructor. attach must come first.
 */
package com.norsazo.cooper.infrastructure;

import android.location.LocationManager;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link com.norsazo.cooper.infrastructure.LocationService}.
 */
public final class LocationService$$InjectAdapter extends Binding<LocationService> {
  private Binding<LocationManager> locManager;
  private Binding<Bus> bus;

  public LocationService$$InjectAdapter() {
    // The true argument marks the binding as a singleton, in line with @Singleton on
    // LocationService.
    super("com.norsazo.cooper.infrastructure.LocationService",
        "members/com.norsazo.cooper.infrastructure.LocationService", true,
        LocationService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Unqualified key, so any plainly bound LocationManager is used.
    locManager = (Binding<LocationManager>) linker.requestBinding("android.location.LocationManager", LocationService.class,
        getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", LocationService.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(locManager);
    getBindings.add(bus);
  }

  @Override
  public LocationService get() {
    return new LocationService(locManager.get(), bus.get());
  }
}
