/*
 * Fills a PaymentFragment's injected fields for Dagger: attach requests a Bus binding and the
 * BaseFragment members binding from the Linker. getDependencies reports both as members bindings,
 * and injectMembers sets the bus field and then delegates the inherited fields to the superclass
 * binding. attach must run before get or injectMembers.
 */
package com.norsazo.cooper.ordertesters;

import com.norsazo.cooper.base.BaseFragment;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an injection of Members/Field/Constructor/etc.
 * This class is used internally by Dagger to perform injection.
 */
public final class PaymentFragment$$InjectAdapter extends Binding<PaymentFragment> {
	private Binding<Bus> bus;
	private Binding<BaseFragment> supertype;

	public PaymentFragment$$InjectAdapter() {
		super("com.norsazo.cooper.ordertesters.PaymentFragment", "members/com.norsazo.cooper.ordertesters.PaymentFragment", false, PaymentFragment.class);
	}
	@Override
	public void attach(Linker linker) {
		// The Bus key is requested on behalf of PaymentFragment, so that class is the one reported
		// as requiring the binding.
		bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", PaymentFragment.class, getClass().getClassLoader());
		supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", PaymentFragment.class, getClass().getClassLoader(), false, true);
	}
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(bus);
		injectMembersBindings.add(supertype);
	}
	@Override
	public PaymentFragment get() {
		PaymentFragment result = new PaymentFragment();
		injectMembers(result);
		return result;
	}
	@Override
	public void injectMembers(PaymentFragment object) {
		object.bus = bus.get();
		supertype.injectMembers(object);
	}
}
