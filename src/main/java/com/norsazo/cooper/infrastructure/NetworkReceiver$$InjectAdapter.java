/*
 * Dagger binding that builds a NetworkReceiver from the Otto Bus resolved in attach. get passes
 * that bus to the constructor, so attach must run first.
 */
package com.norsazo.cooper.infrastructure;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link com.norsazo.cooper.infrastructure.NetworkReceiver}.
 */
public final class NetworkReceiver$$InjectAdapter extends Binding<NetworkReceiver> {
  private Binding<Bus> bus;

  public NetworkReceiver$$InjectAdapter() {
    // The true argument marks the binding as a singleton, in line with @Singleton on
    // NetworkReceiver.
    super("com.norsazo.cooper.infrastructure.NetworkReceiver",
        "members/com.norsazo.cooper.infrastructure.NetworkReceiver", true,
        NetworkReceiver.class);
  }

  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", NetworkReceiver.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(bus);
  }

  @Override
  public NetworkReceiver get() {
    return new NetworkReceiver(bus.get());
  }
}
