package com.norsazo.cooper.ordertesters;

import com.norsazo.cooper.base.BaseFragment;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link com.norsazo.cooper.ordertesters.OrderCompleteFragment}'s members.
 */
public final class OrderCompleteFragment$$InjectAdapter extends Binding<OrderCompleteFragment> {
  /**
   * Generated Dagger binding that injects bus and basket, then BaseFragment's members.
   */
  private Binding<Bus> bus;
  private Binding<ShoppingBasket> basket;
  private Binding<BaseFragment> supertype;

  public OrderCompleteFragment$$InjectAdapter() {
    // Keys are derived from the fully qualified class name; false marks the binding as not a
    // singleton.
    super("com.norsazo.cooper.ordertesters.OrderCompleteFragment", "members/com.norsazo.cooper.ordertesters.OrderCompleteFragment", false, com.norsazo.cooper.ordertesters.OrderCompleteFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", com.norsazo.cooper.ordertesters.OrderCompleteFragment.class, getClass().getClassLoader());
    // The basket is resolved by ShoppingBasket's qualified name, so renaming or moving that class
    // means this adapter has to be regenerated.
    basket = (Binding<ShoppingBasket>)linker.requestBinding("com.norsazo.cooper.ordertesters.ShoppingBasket", com.norsazo.cooper.ordertesters.OrderCompleteFragment.class, getClass().getClassLoader());
    // The final false, true ask for a members-only binding of the superclass, used only to inject
    // the inherited fields.
    supertype = (Binding<BaseFragment>)linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", com.norsazo.cooper.ordertesters.OrderCompleteFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graphs.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are registered as member-injection dependencies, so the graph can check them,
    // including for cycles, before get or injectMembers is called.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(basket);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-initialized instance of the {@code Binding}'s key, linking
   * dependencies as necessary. This method <strong>must not</strong> be called
   * before its dependencies are linked, or after they have been unlinked.
   */
  @Override
  public com.norsazo.cooper.ordertesters.OrderCompleteFragment get() {
    OrderCompleteFragment result = new OrderCompleteFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Dependencies for the binding that need to be injected. This method
   * assumes that dependencies have already been linked.
   */
  @Override
  public void injectMembers(OrderCompleteFragment object) {
    // The declared fields are assigned before the superclass members; bus and basket are fetched
    // from their bindings, each of which may or may not be a singleton.
    object.bus = bus.get();
    object.basket = basket.get();
    supertype.injectMembers(object);
  }

}
