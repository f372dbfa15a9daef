/*
 * Lets Dagger construct StockistPreferences. attach looks up the SharedPreferences bound under the
 * Named("Default") qualifier, and get passes that value to the constructor, so attach must run
 * before get.
 */
package com.norsazo.cooper.stockist;

import android.content.SharedPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StockistPreferences$$InjectAdapter extends Binding<StockistPreferences> {
  private Binding<SharedPreferences> sharedPreferences;

  public StockistPreferences$$InjectAdapter() {
    super("com.norsazo.cooper.stockist.StockistPreferences",
    "members/com.norsazo.cooper.stockist.StockistPreferences",
    false, StockistPreferences.class);
  }

  @Override public void attach(Linker linker) {
    sharedPreferences = (Binding<SharedPreferences>)
        linker.requestBinding("@javax.inject.Named(value=Default)/android.content.SharedPreferences", StockistPreferences.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed under getBindings because the constructor consumes the value rather than an injected
    // field.
    getBindings.add(sharedPreferences);
  }

  @Override public StockistPreferences get() {
    StockistPreferences adapter = new StockistPreferences(sharedPreferences.get());
    return adapter;
  }
}
