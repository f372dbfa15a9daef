/*
 * Dagger binding that builds LogInFragment and fills its injected fields. attach must run first:
 * it asks the linker for the Bus binding, the AccountControllerFactory binding and the members
 * binding of ProgressFragment. getDependencies reports those three as member-injection
 * dependencies. injectMembers assigns the two fields and then passes the object to the supertype
 * binding, so injections declared on the superclass are applied as well.
 */
package com.norsazo.cooper.account;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Injection boilerplate for LogInFragment.
 */
public final class LogInFragment$$InjectAdapter extends Binding<LogInFragment> {
  private Binding<Bus> bus;
  private Binding<AccountControllerFactory> accountControllerFactory;
  private Binding<ProgressFragment> supertype;

  public LogInFragment$$InjectAdapter() {
    super("com.norsazo.cooper.account.LogInFragment", "members/com.norsazo.cooper.account.LogInFragment", false, LogInFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", LogInFragment.class, getClass().getClassLoader());
    accountControllerFactory = (Binding<AccountControllerFactory>) linker.requestBinding("com.norsazo.cooper.account.AccountControllerFactory", LogInFragment.class, getClass().getClassLoader());
    supertype = (Binding<ProgressFragment>) linker.requestBinding("members/com.norsazo.cooper.account.ProgressFragment", LogInFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(accountControllerFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LogInFragment get() {
    // Uses the no-argument constructor, so no arguments Bundle is set on the instance created
    // here.
    LogInFragment result = new LogInFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LogInFragment object) {
    object.bus = bus.get();
    object.accountControllerFactory = accountControllerFactory.get();
    // Runs after this class's fields are set, handing the same instance to the superclass binding.
    supertype.injectMembers(object);
  }

}
