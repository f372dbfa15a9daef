/*
 * Dagger binding that constructs ConnectFragment and sets its SocialInteractions and
 * AccountControllerFactory fields, then BaseFragment's own members. attach() must run before get()
 * or injectMembers(), since until then the three binding fields are null and dereferencing them
 * fails.
 */
package com.norsazo.cooper.connect;

import com.norsazo.cooper.account.AccountControllerFactory;
import com.norsazo.cooper.base.BaseFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ConnectFragment$$InjectAdapter extends Binding<ConnectFragment> {
  private Binding<SocialInteractions> socialInteractions;
  private Binding<AccountControllerFactory> accountControllerFactory;
  private Binding<BaseFragment> supertype;

  public ConnectFragment$$InjectAdapter() {
    // The provide key and the members/ key both name ConnectFragment. The false flag means no
    // singleton caching, so every get() returns a fresh fragment.
    super("com.norsazo.cooper.connect.ConnectFragment", "members/com.norsazo.cooper.connect.ConnectFragment", false,
        ConnectFragment.class);
  }

  @Override public void attach(Linker linker) {
    socialInteractions = (Binding<SocialInteractions>) linker.requestBinding("com.norsazo.cooper.connect.SocialInteractions", ConnectFragment.class,
        getClass().getClassLoader());
    accountControllerFactory = (Binding<AccountControllerFactory>) linker.requestBinding("com.norsazo.cooper.account.AccountControllerFactory", ConnectFragment.class,
        getClass().getClassLoader());
    // Uses the members/ key of BaseFragment to reach the injector for superclass fields, not a
    // provider of BaseFragment instances.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", ConnectFragment.class,
        getClass().getClassLoader(), false, true);
  }

  /**
   * Construction uses the no-argument constructor and needs no bindings, so only the members set
   * receives the three entries.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(socialInteractions);
    injectMembersBindings.add(accountControllerFactory);
    injectMembersBindings.add(supertype);
  }

  @Override public ConnectFragment get() {
    ConnectFragment result = new ConnectFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ConnectFragment object) {
    object.socialInteractions = socialInteractions.get();
    object.accountControllerFactory = accountControllerFactory.get();
    // The superclass members are filled after this class's own fields.
    supertype.injectMembers(object);
  }

}
