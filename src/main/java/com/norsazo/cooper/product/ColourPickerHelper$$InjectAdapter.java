/*
 * Creates a ColourPickerHelper through its constructor. attach looks up bindings for
 * ProductRepository, ColourDataRepository, a Lazy CollectionsRepository and Analytics.
 * getDependencies reports all four as get-time dependencies, because they are constructor
 * arguments; the members-injection set stays empty. get builds a new helper from their current
 * values on every call.
 */
package com.norsazo.cooper.product;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.colour.collection.CollectionsRepository;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.product.ProductRepository;

import dagger.Lazy;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ColourPickerHelper$$InjectAdapter extends Binding<ColourPickerHelper> {
  private Binding<ProductRepository> productRepository;
  private Binding<ColourDataRepository> colourRepository;
  private Binding<Lazy<CollectionsRepository>> collectionsRepository;
  private Binding<Analytics> analytics;

  public ColourPickerHelper$$InjectAdapter() {
    super("com.norsazo.cooper.product.ColourPickerHelper", "members/com.norsazo.cooper.product.ColourPickerHelper", false, ColourPickerHelper.class);
  }
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    productRepository = (Binding<ProductRepository>)linker.requestBinding("com.norsazo.product.ProductRepository", ColourPickerHelper.class, getClass().getClassLoader());
    colourRepository = (Binding<ColourDataRepository>)linker.requestBinding("com.norsazo.colour.ColourDataRepository", ColourPickerHelper.class, getClass().getClassLoader());
    // The key wraps the type in dagger.Lazy, so the helper receives a handle and the repository is
    // resolved only when that handle's get is first called.
    collectionsRepository = (Binding<Lazy<CollectionsRepository>>)linker.requestBinding("dagger.Lazy<com.norsazo.colour.collection.CollectionsRepository>", ColourPickerHelper.class, getClass().getClassLoader());
    analytics = (Binding<Analytics>)linker.requestBinding("com.norsazo.cooper.base.Analytics", ColourPickerHelper.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(productRepository);
    getBindings.add(colourRepository);
    getBindings.add(collectionsRepository);
    getBindings.add(analytics);
  }
  @Override public ColourPickerHelper get() {
    // The argument order must match the constructor's parameter order.
    return new ColourPickerHelper(productRepository.get(), colourRepository.get(), collectionsRepository.get(), analytics.get());
  }
}
