/*
 * Fills an OrderTestersActivity's injected fields for Dagger: attach looks up bindings for the
 * Bus, the ShoppingBasket and the inherited BaseActivity members through the Linker. get and
 * injectMembers then read from those bindings, so attach must run before either of them.
 */
package com.norsazo.cooper.ordertesters;

import com.norsazo.cooper.base.BaseActivity;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an injection of Members/Field/Constructor/etc.
 * This class is used internally by Dagger to perform injection.
 */
public final class OrderTestersActivity$$InjectAdapter extends Binding<OrderTestersActivity> {
	private Binding<Bus> bus;
	private Binding<ShoppingBasket> basket;
	private Binding<BaseActivity> supertype;

	public OrderTestersActivity$$InjectAdapter() {
		super("com.norsazo.cooper.ordertesters.OrderTestersActivity", "members/com.norsazo.cooper.ordertesters.OrderTestersActivity", false, OrderTestersActivity.class);
	}
	@Override
	public void attach(Linker linker) {
		bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", OrderTestersActivity.class, getClass().getClassLoader());
		basket = (Binding<ShoppingBasket>) linker.requestBinding("com.norsazo.cooper.ordertesters.ShoppingBasket", OrderTestersActivity.class, getClass().getClassLoader());
		// The "members/" key asks for the superclass's field injection only, not for a way to
		// construct a BaseActivity.
		supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.norsazo.cooper.base.BaseActivity", OrderTestersActivity.class, getClass().getClassLoader(), false, true);
	}
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three go into the members set and none into getBindings, because get builds the
		// activity with its no-argument constructor and needs no constructor arguments.
		injectMembersBindings.add(bus);
		injectMembersBindings.add(basket);
		injectMembersBindings.add(supertype);
	}
	@Override
	public OrderTestersActivity get() {
		OrderTestersActivity result = new OrderTestersActivity();
		injectMembers(result);
		return result;
	}
	@Override
	public void injectMembers(OrderTestersActivity object) {
		object.bus = bus.get();
		object.basket = basket.get();
		// The subclass's own fields are set first, then the superclass binding fills whatever
		// BaseActivity declares for injection.
		supertype.injectMembers(object);
	}
}
