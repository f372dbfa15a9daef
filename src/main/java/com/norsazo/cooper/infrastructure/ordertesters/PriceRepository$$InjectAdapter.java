/*
 * Dagger binding that builds PriceRepository instances for the object graph. The linker first
 * calls attach to resolve the JsonFileAccess binding, getDependencies then reports it as a
 * dependency, and get constructs a repository from the resolved JsonFileAccess, so attach must run
 * before get.
 */
package com.norsazo.cooper.infrastructure.ordertesters;

import com.norsazo.base.JsonFileAccess;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PriceRepository$$InjectAdapter extends Binding<PriceRepository> {
  private Binding<JsonFileAccess> json;

  public PriceRepository$$InjectAdapter() {
    // Registers the provide key and members key for PriceRepository; true marks the binding as a
    // singleton, in line with the class's Singleton annotation.
    super("com.norsazo.cooper.infrastructure.ordertesters.PriceRepository", "members/com.norsazo.cooper.infrastructure.ordertesters.PriceRepository", true, PriceRepository.class);
  }

  @Override public void attach(Linker linker) {
    json = (Binding<JsonFileAccess>) linker.requestBinding("com.norsazo.base.JsonFileAccess", PriceRepository.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(json);
  }

  @Override public PriceRepository get() {
    return new PriceRepository(json.get());
  }

}
