/*
 * Dagger binding that builds ColourReproductionWarning through its constructor, resolving a Bus
 * and the SharedPreferences qualified as Named Default.
 */
package com.norsazo.cooper.infrastructure;

import android.content.SharedPreferences;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ColourReproductionWarning$$InjectAdapter extends Binding<ColourReproductionWarning> {
  private Binding<Bus> bus;
  private Binding<SharedPreferences> prefs;

  public ColourReproductionWarning$$InjectAdapter() {
    // The false argument marks this binding as not singleton-scoped.
    super("com.norsazo.cooper.infrastructure.ColourReproductionWarning", "members/com.norsazo.cooper.infrastructure.ColourReproductionWarning", false, ColourReproductionWarning.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ColourReproductionWarning.class, getClass().getClassLoader());
    // The key must match the one the providing module registers; it carries the Named Default
    // qualifier, so it selects that particular SharedPreferences.
    prefs = (Binding<SharedPreferences>) linker.requestBinding("@javax.inject.Named(value=Default)/android.content.SharedPreferences", ColourReproductionWarning.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are reported as get bindings so the linker resolves them before get runs; there are no
    // member injections.
    getBindings.add(bus);
    getBindings.add(prefs);
  }

  @Override
  public ColourReproductionWarning get() {
    // Each call builds a new instance from whatever the two bindings supply.
    return new ColourReproductionWarning(bus.get(), prefs.get());
  }

}
