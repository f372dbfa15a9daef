package com.norsazo.cooper.ordertesters;

import com.norsazo.cooper.base.BaseFragment;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link com.norsazo.cooper.ordertesters.DeliveryDetailsFragment}'s members.
 */
public final class DeliveryDetailsFragment$$InjectAdapter extends Binding<DeliveryDetailsFragment> {
  private Binding<Bus> bus;
  private Binding<BaseFragment> supertype;

  public DeliveryDetailsFragment$$InjectAdapter() {
    // The provide key and members key are both based on the class name; false means the binding is
    // not a singleton.
    super("com.norsazo.cooper.ordertesters.DeliveryDetailsFragment", "members/com.norsazo.cooper.ordertesters.DeliveryDetailsFragment", false, com.norsazo.cooper.ordertesters.DeliveryDetailsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", com.norsazo.cooper.ordertesters.DeliveryDetailsFragment.class, getClass().getClassLoader());
    // The trailing false, true request a members-only binding for the superclass, so
    // BaseFragment's own injected fields are also filled.
    supertype = (Binding<BaseFragment>)linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", com.norsazo.cooper.ordertesters.DeliveryDetailsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graphs.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-initialized instance of the {@code Binding}'s key, linking
   * dependencies as necessary. This method <strong>must not</strong> be called
   * before its dependencies are linked, or after they have been unlinked.
   */
  @Override
  public com.norsazo.cooper.ordertesters.DeliveryDetailsFragment get() {
    DeliveryDetailsFragment result = new DeliveryDetailsFragment();
    // The fragment is built with its no-argument constructor, and the fields are injected before
    // it is returned.
    injectMembers(result);
    return result;
  }

  /**
   * Dependencies for the binding that need to be injected. This method
   * assumes that dependencies have already been linked.
   */
  @Override
  public void injectMembers(DeliveryDetailsFragment object) {
    // This class's field is set first, then the superclass members are injected.
    object.bus = bus.get();
    supertype.injectMembers(object);
  }

}
