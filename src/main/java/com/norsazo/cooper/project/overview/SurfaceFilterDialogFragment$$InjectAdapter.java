/*
 * Supplies SurfaceFilterDialogFragment instances to the dependency graph and fills in their
 * injected fields. attach must run first: it looks up the bindings for SurfaceItemsRepository and
 * for BaseDialogFragment's members, which get and injectMembers then use. getDependencies reports
 * both as members-injection dependencies.
 */
package com.norsazo.cooper.project.overview;

import com.norsazo.cooper.base.BaseDialogFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing a SurfaceFilterDialogFragment.
 */
public final class SurfaceFilterDialogFragment$$InjectAdapter extends Binding<SurfaceFilterDialogFragment> {
  private Binding<SurfaceItemsRepository> surfaceItemsRepository;
  private Binding<BaseDialogFragment> supertype;

  public SurfaceFilterDialogFragment$$InjectAdapter() {
    // Passes the provide key, the members key, false for not a singleton, and the class that
    // requires the binding.
    super("com.norsazo.cooper.project.overview.SurfaceFilterDialogFragment", "members/com.norsazo.cooper.project.overview.SurfaceFilterDialogFragment", false, SurfaceFilterDialogFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    surfaceItemsRepository = (Binding<SurfaceItemsRepository>) linker.requestBinding("com.norsazo.cooper.project.overview.SurfaceItemsRepository", SurfaceFilterDialogFragment.class, getClass().getClassLoader());
    // The superclass's members binding, requested with no injections required and marked as coming
    // from a library.
    supertype = (Binding<BaseDialogFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseDialogFragment", SurfaceFilterDialogFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(surfaceItemsRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SurfaceFilterDialogFragment get() {
    SurfaceFilterDialogFragment result = new SurfaceFilterDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SurfaceFilterDialogFragment object) {
    object.surfaceItemsRepository = surfaceItemsRepository.get();
    // The repository field is set first, then the superclass's injected members are filled in on
    // the same object.
    supertype.injectMembers(object);
  }

}
