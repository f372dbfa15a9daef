package com.norsazo.cooper.stockist;

import com.norsazo.cooper.base.BaseListFragment;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing a type's constructor. It is invoked at most once for
 * each required capability. This class also acts as a Provider, returning a new
 * instance each time it is invoked.
 */
public final class ChooseAddressFragment$$InjectAdapter extends Binding<ChooseAddressFragment> {
  /**
   * Dagger member-injection adapter: fills the fragment's injected fields, then those of
   * BaseListFragment.
   */
  private Binding<Bus> bus;
  private Binding<StockistLocatorService> stockistLocator;
  private Binding<BaseListFragment> supertype;

  public ChooseAddressFragment$$InjectAdapter() {
    // The last argument false marks the binding as not singleton, so get() builds a new fragment
    // each call.
    super("com.norsazo.cooper.stockist.ChooseAddressFragment", "members/com.norsazo.cooper.stockist.ChooseAddressFragment", false, ChooseAddressFragment.class);
  }

  /**
   * Links to the bindings that this binding requires.
   * @param linker to link required dependencies against.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Bindings are looked up by key string, so renaming a type or package must keep these keys in
    // step.
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ChooseAddressFragment.class, getClass().getClassLoader());
    stockistLocator = (Binding<StockistLocatorService>) linker.requestBinding("com.norsazo.cooper.stockist.StockistLocatorService", ChooseAddressFragment.class, getClass().getClassLoader());
    // Supertype binding requested as members-only and optional, because the parent class may have
    // nothing to inject.
    supertype = (Binding<BaseListFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseListFragment", ChooseAddressFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies to the given set.
   * @param getBindings to add the dependencies to for {@linkplain dagger.ObjectGraph#get(Class) get injections}.
   * @param injectMembersBindings to add the dependencies to for {@linkplain dagger.ObjectGraph#inject members injections}.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(stockistLocator);
    injectMembersBindings.add(supertype);
  }

  /**
   * The framework normally creates fragments itself and calls injectMembers; get() is used only
   * when the graph constructs one.
   */
  @Override public ChooseAddressFragment get() {
    ChooseAddressFragment result = new ChooseAddressFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ChooseAddressFragment object) {
    object.bus = bus.get();
    object.stockistLocator = stockistLocator.get();
    // The fragment's own fields are filled before the parent's members.
    supertype.injectMembers(object);
  }

}
