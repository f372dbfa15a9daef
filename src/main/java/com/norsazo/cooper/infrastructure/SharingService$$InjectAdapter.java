/*
 * Dagger binding that builds SharingService. attach asks the linker for the File bound under the
 * name ExternalCacheDir, getDependencies reports that binding, and get passes its value to the
 * constructor. The false flag makes the binding non-singleton, so each get() builds a new
 * instance, and attach must run before get.
 */
package com.norsazo.cooper.infrastructure;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

public final class SharingService$$InjectAdapter extends Binding<SharingService> {
  private Binding<File> cacheDir;

  public SharingService$$InjectAdapter() {
    super("com.norsazo.cooper.infrastructure.SharingService", "members/com.norsazo.cooper.infrastructure.SharingService", false, SharingService.class);
  }

  @Override
  public void attach(Linker linker) {
    cacheDir = (Binding<File>) linker.requestBinding("@javax.inject.Named(value=ExternalCacheDir)/java.io.File", SharingService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(cacheDir);
  }

  @Override
  public SharingService get() {
    return new SharingService(cacheDir.get());
  }

}
