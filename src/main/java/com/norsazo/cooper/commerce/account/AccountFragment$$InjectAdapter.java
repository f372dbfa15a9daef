/*
 * Supplies AccountFragment instances to Dagger and fills their injected fields. attach resolves,
 * through the linker, the bindings for the bus, the account controller, the basket controller and
 * the CheckoutFragment members. getDependencies reports those bindings. injectMembers then sets
 * the three fields and passes the object to the CheckoutFragment binding for the inherited ones.
 * attach must run before get or injectMembers, because the binding fields start out null.
 */
package com.norsazo.cooper.commerce.account;

import com.norsazo.cooper.commerce.CheckoutFragment;
import com.norsazo.cooper.commerce.OnlineBasketController;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects members for {@link com.norsazo.cooper.commerce.account.AccountFragment}.
 */
public final class AccountFragment$$InjectAdapter extends Binding<AccountFragment> {
  private Binding<Bus> bus;
  private Binding<AccountController> accountController;
  private Binding<OnlineBasketController> basketController;
  private Binding<CheckoutFragment> supertype;

  public AccountFragment$$InjectAdapter() {
    // The first key is the provide key and the members/ key is the members-injection key. The
    // false flag marks the binding as not a singleton.
    super("com.norsazo.cooper.commerce.account.AccountFragment", "members/com.norsazo.cooper.commerce.account.AccountFragment", false, AccountFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus",
        AccountFragment.class, getClass().getClassLoader());
    accountController = (Binding<AccountController>) linker.requestBinding("com.norsazo.cooper.commerce.account.AccountController",
        AccountFragment.class, getClass().getClassLoader());
    basketController = (Binding<OnlineBasketController>) linker.requestBinding("com.norsazo.cooper.commerce.OnlineBasketController",
        AccountFragment.class, getClass().getClassLoader());
    // Requests the superclass's members binding so that inherited injected fields are filled as
    // well.
    supertype = (Binding<CheckoutFragment>) linker.requestBinding("members/com.norsazo.cooper.commerce.CheckoutFragment",
        AccountFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies for bindings/providers.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(accountController);
    injectMembersBindings.add(basketController);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AccountFragment get() {
    AccountFragment result = new AccountFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AccountFragment object) {
    object.bus = bus.get();
    object.accountController = accountController.get();
    object.basketController = basketController.get();
    // The superclass fields are filled after this class's own three, on the same instance.
    supertype.injectMembers(object);
  }

}
