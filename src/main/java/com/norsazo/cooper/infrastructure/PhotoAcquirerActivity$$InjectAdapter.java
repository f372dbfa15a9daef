package com.norsazo.cooper.infrastructure;

import com.norsazo.cooper.base.BaseActivity;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Linker} adapter for {@link PhotoAcquirerActivity}.
 */
public final class PhotoAcquirerActivity$$InjectAdapter extends Binding<PhotoAcquirerActivity> {

  /**
   * supertype carries BaseActivity's member injections, which run after this class's own fields.
   */
  private Binding<Bus> bus;
  private Binding<BaseActivity> supertype;

  /**
   * Creates a {@code Binding<PhotoAcquirerActivity>} that creates instances of
   * {@link PhotoAcquirerActivity} and injects its {@code @Inject}-annotated members.
   */
  public PhotoAcquirerActivity$$InjectAdapter() {
    super("com.norsazo.cooper.infrastructure.PhotoAcquirerActivity", "members/com.norsazo.cooper.infrastructure.PhotoAcquirerActivity", false, PhotoAcquirerActivity.class);
  }

  /**
   * Modifies the binding to include dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", PhotoAcquirerActivity.class, getClass().getClassLoader());
    // The members/ key requests only field injection for the superclass, not construction.
    supertype = (Binding<BaseActivity>)linker.requestBinding("members/com.norsazo.cooper.base.BaseActivity", PhotoAcquirerActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Registers the binding's dependencies for planning.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member injection is needed, as the activity is built with its no-argument constructor.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates an instance and injects its members.
   */
  @Override
  public PhotoAcquirerActivity get() {
    PhotoAcquirerActivity result = new PhotoAcquirerActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields and methods of {@code object}.
   */
  @Override
  public void injectMembers(PhotoAcquirerActivity object) {
    object.bus = bus.get();
    // Injects the superclass's fields after bus.
    supertype.injectMembers(object);
  }

}
