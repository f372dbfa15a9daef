/*
 * Dagger binding that builds TypefaceRepository from the AssetManager binding, which attach
 * requests from the linker and getDependencies reports. The true flag marks it as a singleton
 * binding, matching the class's @Singleton, so the fonts load only once. attach must run before
 * get, or the assetManager field is still null.
 */
package com.norsazo.cooper.infrastructure;

import android.content.res.AssetManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TypefaceRepository$$InjectAdapter extends Binding<TypefaceRepository> {
  private Binding<AssetManager> assetManager;

  public TypefaceRepository$$InjectAdapter() {
    super("com.norsazo.cooper.infrastructure.TypefaceRepository", "members/com.norsazo.cooper.infrastructure.TypefaceRepository", true, TypefaceRepository.class);
  }

  @Override
  public void attach(Linker linker) {
    assetManager = (Binding<AssetManager>) linker.requestBinding("android.content.res.AssetManager", TypefaceRepository.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(assetManager);
  }

  @Override
  public TypefaceRepository get() {
    return new TypefaceRepository(assetManager.get());
  }

}
