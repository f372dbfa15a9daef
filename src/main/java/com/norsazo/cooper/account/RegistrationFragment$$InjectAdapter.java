/*
 * Dagger 1 binding that builds a RegistrationFragment and fills its injected fields. attach must
 * run first, through the Linker, to resolve bindings for the bus, the account controller factory,
 * the data localization and the ProgressFragment members; getDependencies reports them, and get or
 * injectMembers then read values from them.
 */
package com.norsazo.cooper.account;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RegistrationFragment$$InjectAdapter extends Binding<RegistrationFragment> {
  private Binding<com.squareup.otto.Bus> bus;
  private Binding<com.norsazo.cooper.account.AccountControllerFactory> accountControllerFactory;
  private Binding<com.norsazo.cooper.base.DataLocalization> dataLocalization;
  private Binding<ProgressFragment> supertype;

  public RegistrationFragment$$InjectAdapter() {
    // Registers both the provision key and the members key for RegistrationFragment; the false
    // marks it as not a singleton, so each get call builds a new fragment.
    super("com.norsazo.cooper.account.RegistrationFragment", "members/com.norsazo.cooper.account.RegistrationFragment", false, RegistrationFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    bus = (Binding<com.squareup.otto.Bus>) linker.requestBinding("com.squareup.otto.Bus", RegistrationFragment.class, getClass().getClassLoader());
    accountControllerFactory = (Binding<com.norsazo.cooper.account.AccountControllerFactory>) linker.requestBinding("com.norsazo.cooper.account.AccountControllerFactory", RegistrationFragment.class, getClass().getClassLoader());
    dataLocalization = (Binding<com.norsazo.cooper.base.DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", RegistrationFragment.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so only its field injection is reused here,
    // not its construction.
    supertype = (Binding<ProgressFragment>) linker.requestBinding("members/com.norsazo.cooper.account.ProgressFragment", RegistrationFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go to the members set and none to getBindings, since the fragment is built with a
    // no-argument constructor.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(accountControllerFactory);
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RegistrationFragment get() {
    RegistrationFragment result = new RegistrationFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RegistrationFragment object) {
    object.bus = bus.get();
    object.accountControllerFactory = accountControllerFactory.get();
    object.dataLocalization = dataLocalization.get();
    // Runs after this class's fields are set, so ProgressFragment's own injected members are
    // filled on the same object.
    supertype.injectMembers(object);
  }

}
