/*
 * Dagger binding for ProductCategoryListFragment that supplies its injected ProductRepository and
 * then hands off to the BaseFragment members binding. attach must run first: it resolves both
 * bindings from the Linker, and get and injectMembers use them afterwards. get builds a new
 * fragment with the no-argument constructor and injects it, while injectMembers fills an existing
 * instance.
 */
package com.norsazo.cooper.product;

import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for dagger
 */
public final class ProductCategoryListFragment$$InjectAdapter extends Binding<ProductCategoryListFragment> {
  private Binding<ProductRepository> productRepo;
  private Binding<BaseFragment> supertype;

  public ProductCategoryListFragment$$InjectAdapter() {
    super("com.norsazo.cooper.product.ProductCategoryListFragment", "members/com.norsazo.cooper.product.ProductCategoryListFragment", false, ProductCategoryListFragment.class);
  }

  @Override public void attach(Linker linker) {
    productRepo = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", ProductCategoryListFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", ProductCategoryListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are registered only as members-injection dependencies, since the fragment is built by
    // its plain constructor and needs nothing for construction.
    injectMembersBindings.add(productRepo);
    injectMembersBindings.add(supertype);
  }

  @Override public ProductCategoryListFragment get() {
    ProductCategoryListFragment result = new ProductCategoryListFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ProductCategoryListFragment object) {
    object.productRepo = productRepo.get();
    supertype.injectMembers(object);
  }

}
