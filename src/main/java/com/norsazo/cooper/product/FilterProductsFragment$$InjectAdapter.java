/*
 * Creates FilterProductsFragment instances for Dagger and fills their injected fields. attach
 * resolves each binding by key, and getDependencies reports them as members-injection
 * dependencies. injectMembers then copies each provided value into the fragment before running the
 * BaseFragment injection.
 */
package com.norsazo.cooper.product;

import com.norsazo.base.ProductFiltersRepository;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding for the injected fields in FilterProductsFragment.
 */
public final class FilterProductsFragment$$InjectAdapter extends Binding<FilterProductsFragment> {
  private Binding<ProductRepository> productRepo;
  private Binding<ProductFiltersRepository> productFilterRepo;
  private Binding<BaseFragment> supertype;

  public FilterProductsFragment$$InjectAdapter() {
    // Arguments are the provide key, the members key, a non-singleton flag and the class requiring
    // the binding.
    super("com.norsazo.cooper.product.FilterProductsFragment", "members/com.norsazo.cooper.product.FilterProductsFragment", false, FilterProductsFragment.class);
  }

  @Override public void attach(Linker linker) {
    productRepo = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", FilterProductsFragment.class, getClass().getClassLoader());
    // The key prefix names the ProductFilters.ProductWizard qualifier, matching the annotation on
    // the fragment's field, so the qualified repository binding is chosen.
    productFilterRepo = (Binding<ProductFiltersRepository>) linker.requestBinding("@com.norsazo.cooper.base.ProductFilters$ProductWizard()/com.norsazo.base.ProductFiltersRepository", FilterProductsFragment.class, getClass().getClassLoader());
    // The extra flags let the BaseFragment members binding have no injections of its own and mark
    // it as a library binding.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", FilterProductsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(productRepo);
    injectMembersBindings.add(productFilterRepo);
    injectMembersBindings.add(supertype);
  }

  @Override public FilterProductsFragment get() {
    FilterProductsFragment result = new FilterProductsFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FilterProductsFragment object) {
    object.productRepo = productRepo.get();
    object.productFilterRepo = productFilterRepo.get();
    // Supertype injection runs after this class's own fields are set.
    supertype.injectMembers(object);
  }
}
