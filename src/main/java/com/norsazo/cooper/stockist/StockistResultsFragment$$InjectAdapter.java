/*
 * Builds and fills StockistResultsFragment instances for Dagger's runtime linker. attach resolves
 * one binding for each injected field, plus the BaseFragment members binding. getDependencies
 * reports them all as members-injection dependencies, and injectMembers copies each binding's
 * value into the matching fragment field. attach must run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package com.norsazo.cooper.stockist;

import com.norsazo.cooper.base.BaseFragment;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger adapter for dependency injection of stockist results fragment
 */
public final class StockistResultsFragment$$InjectAdapter extends Binding<StockistResultsFragment> {
  private Binding<Bus> bus;
  private Binding<StockistLocatorService> stockistLocator;
  private Binding<ProductRangeSpinnerAdapter.Factory> productRangeAdapterFactory;
  private Binding<StockistPreferences> stockistPreferences;
  private Binding<BaseFragment> supertype;

  public StockistResultsFragment$$InjectAdapter() {
    // The second key, prefixed with "members/", names this adapter's members-injection binding
    // alongside the plain provider key; false marks it as not a singleton.
    super("com.norsazo.cooper.stockist.StockistResultsFragment", "members/com.norsazo.cooper.stockist.StockistResultsFragment", false, StockistResultsFragment.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", StockistResultsFragment.class, getClass().getClassLoader());
    stockistLocator = (Binding<StockistLocatorService>) linker.requestBinding("com.norsazo.cooper.stockist.StockistLocatorService", StockistResultsFragment.class, getClass().getClassLoader());
    productRangeAdapterFactory = (Binding<ProductRangeSpinnerAdapter.Factory>) linker.requestBinding("com.norsazo.cooper.stockist.ProductRangeSpinnerAdapter$Factory", StockistResultsFragment.class, getClass().getClassLoader());
    stockistPreferences = (Binding<StockistPreferences>) linker.requestBinding("com.norsazo.cooper.stockist.StockistPreferences", StockistResultsFragment.class, getClass().getClassLoader());
    // The supertype is requested by its members key, so it only fills BaseFragment's own injected
    // fields on an existing object rather than creating one.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", StockistResultsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(stockistLocator);
    injectMembersBindings.add(productRangeAdapterFactory);
    injectMembersBindings.add(stockistPreferences);
    injectMembersBindings.add(supertype);
  }

  @Override
  public StockistResultsFragment get() {
    StockistResultsFragment result = new StockistResultsFragment();
    // The fragment is built with its no-arg constructor, so the injected fields are still null
    // during construction and only set here.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StockistResultsFragment object) {
    object.bus = bus.get();
    object.stockistLocator = stockistLocator.get();
    object.productRangeAdapterFactory = productRangeAdapterFactory.get();
    object.stockistPreferences = stockistPreferences.get();
    // BaseFragment's fields are filled after this class's four fields.
    supertype.injectMembers(object);
  }
}
