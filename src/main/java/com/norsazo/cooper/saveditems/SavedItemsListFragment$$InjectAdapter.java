/*
 * Dagger binding that builds SavedItemsListFragment instances and fills their injected fields.
 * attach resolves one binding per dependency through the Linker, and getDependencies reports all
 * of them as members dependencies. get creates a fragment with its no-argument constructor and
 * passes it to injectMembers. injectMembers assigns each field from its binding and then hands the
 * object to the BaseListFragment members binding. attach must run before get or injectMembers,
 * because every binding field is null until then.
 */
package com.norsazo.cooper.saveditems;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.ordertesters.ShoppingBasket;
import com.norsazo.product.ProductRepository;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from the class members to a given class.  It's involved in
 * injecting a class members as a result of an injection request for its
 * type.
 */
public final class SavedItemsListFragment$$InjectAdapter extends Binding<SavedItemsListFragment> {
  /**
   * Each field holds the binding for one injected field of the fragment, so field and binding
   * names match one to one.
   */
  private Binding<Bus> bus;
  private Binding<ColourDataRepository> colourRepository;
  private Binding<ProductRepository> productRepository;
  private Binding<SavedItemsRepository> savedItemsRepository;
  private Binding<DataLocalization> dataLocalization;
  private Binding<ShoppingBasket> basket;
  private Binding<SelectedSaveableFragment> selectedSaveableFragment;
  /**
   * Binding for the members of BaseListFragment, used to inject the superclass fields after this
   * class's own fields.
   */
  private Binding<BaseListFragment> supertype;

  public SavedItemsListFragment$$InjectAdapter() {
    // Registers the provision key and the members key, which is the same class name with a
    // members/ prefix; false marks the binding as not singleton, matching get building a new
    // fragment on every call.
    super("com.norsazo.cooper.saveditems.SavedItemsListFragment", "members/com.norsazo.cooper.saveditems.SavedItemsListFragment", false, SavedItemsListFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SavedItemsListFragment.class, getClass().getClassLoader());
    colourRepository = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", SavedItemsListFragment.class, getClass().getClassLoader());
    productRepository = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", SavedItemsListFragment.class, getClass().getClassLoader());
    savedItemsRepository = (Binding<SavedItemsRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", SavedItemsListFragment.class, getClass().getClassLoader());
    dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", SavedItemsListFragment.class, getClass().getClassLoader());
    basket = (Binding<ShoppingBasket>) linker.requestBinding("com.norsazo.cooper.ordertesters.ShoppingBasket", SavedItemsListFragment.class, getClass().getClassLoader());
    selectedSaveableFragment = (Binding<SelectedSaveableFragment>) linker.requestBinding("com.norsazo.cooper.saveditems.SelectedSaveableFragment", SavedItemsListFragment.class, getClass().getClassLoader());
    // The supertype is requested by its members key, so only field injection is asked of it; each
    // request names the fragment class as the requester.
    supertype = (Binding<BaseListFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseListFragment", SavedItemsListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into the get set, because the fragment is
    // built without constructor arguments and all its dependencies arrive through fields.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(colourRepository);
    injectMembersBindings.add(productRepository);
    injectMembersBindings.add(savedItemsRepository);
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(basket);
    injectMembersBindings.add(selectedSaveableFragment);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SavedItemsListFragment get() {
    // A fresh fragment is created on each call and filled before it is returned.
    SavedItemsListFragment result = new SavedItemsListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SavedItemsListFragment object) {
    object.bus = bus.get();
    object.colourRepository = colourRepository.get();
    object.productRepository = productRepository.get();
    object.savedItemsRepository = savedItemsRepository.get();
    object.dataLocalization = dataLocalization.get();
    object.basket = basket.get();
    object.selectedSaveableFragment = selectedSaveableFragment.get();
    // Superclass fields are injected last, after the seven fields declared by the subclass.
    supertype.injectMembers(object);
  }

}
