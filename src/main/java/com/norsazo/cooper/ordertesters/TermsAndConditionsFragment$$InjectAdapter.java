/*
 * Creates TermsAndConditionsFragment instances and fills their injected fields for Dagger. attach
 * must run first: it looks up the bindings for the event bus and for BaseFragment's members, and
 * getDependencies reports both as members-injection dependencies. get builds a fragment with the
 * no-argument constructor and injects it. injectMembers sets the bus field, then lets the
 * BaseFragment binding inject the inherited fields.
 */
package com.norsazo.cooper.ordertesters;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TermsAndConditionsFragment$$InjectAdapter extends Binding<com.norsazo.cooper.ordertesters.TermsAndConditionsFragment> {
  private Binding<com.squareup.otto.Bus> bus;
  private Binding<com.norsazo.cooper.base.BaseFragment> supertype;

  public TermsAndConditionsFragment$$InjectAdapter() {
    // The false argument marks this binding as not a singleton, so each get returns a new
    // fragment.
    super("com.norsazo.cooper.ordertesters.TermsAndConditionsFragment", "members/com.norsazo.cooper.ordertesters.TermsAndConditionsFragment", false, com.norsazo.cooper.ordertesters.TermsAndConditionsFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<com.squareup.otto.Bus>) linker.requestBinding("com.squareup.otto.Bus", com.norsazo.cooper.ordertesters.TermsAndConditionsFragment.class, getClass().getClassLoader());
    supertype = (Binding<com.norsazo.cooper.base.BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", com.norsazo.cooper.ordertesters.TermsAndConditionsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.norsazo.cooper.ordertesters.TermsAndConditionsFragment get() {
    com.norsazo.cooper.ordertesters.TermsAndConditionsFragment result = new com.norsazo.cooper.ordertesters.TermsAndConditionsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.norsazo.cooper.ordertesters.TermsAndConditionsFragment object) {
    object.bus = bus.get();
    supertype.injectMembers(object);
  }

}
