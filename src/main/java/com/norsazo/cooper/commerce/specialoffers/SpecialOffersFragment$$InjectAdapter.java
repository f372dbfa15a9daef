/*
 * Dagger binding that creates SpecialOffersFragment objects and fills in their injected fields.
 * attach() resolves the bindings for UriFactory, ProductRepository and BaseFragment's members
 * through the linker. get() and injectMembers() only work after that, because the binding fields
 * stay null until attach has run.
 */
package com.norsazo.cooper.commerce.specialoffers;

import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.commerce.UriFactory;
import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SpecialOffersFragment$$InjectAdapter extends Binding<SpecialOffersFragment> {
  private Binding<UriFactory> uriFactory;
  private Binding<ProductRepository> productRepo;
  private Binding<BaseFragment> supertype;

  public SpecialOffersFragment$$InjectAdapter() {
    // Registers under both the plain type key and the members key. The false marks it as not a
    // singleton, so each get() builds a new fragment.
    super("com.norsazo.cooper.commerce.specialoffers.SpecialOffersFragment", "members/com.norsazo.cooper.commerce.specialoffers.SpecialOffersFragment", false,
        SpecialOffersFragment.class);
  }

  @Override public void attach(Linker linker) {
    uriFactory = (Binding<UriFactory>) linker.requestBinding("com.norsazo.cooper.commerce.UriFactory", SpecialOffersFragment.class,
        getClass().getClassLoader());
    productRepo = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", SpecialOffersFragment.class,
        getClass().getClassLoader());
    // The members/ key asks for BaseFragment's member injector rather than a provider, so fields
    // declared in the superclass get filled as well.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", SpecialOffersFragment.class,
        getClass().getClassLoader(), false, true);
  }

  /**
   * All three go into the members-injection set. Nothing is added to getBindings, because the
   * fragment is built with its no-argument constructor.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(uriFactory);
    injectMembersBindings.add(productRepo);
    injectMembersBindings.add(supertype);
  }

  @Override public SpecialOffersFragment get() {
    SpecialOffersFragment result = new SpecialOffersFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SpecialOffersFragment object) {
    object.uriFactory = uriFactory.get();
    object.productRepo = productRepo.get();
    // Superclass fields are injected after this class's own two fields.
    supertype.injectMembers(object);
  }

}
