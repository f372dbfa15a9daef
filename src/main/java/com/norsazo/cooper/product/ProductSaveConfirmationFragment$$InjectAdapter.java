/*
 * Builds ProductSaveConfirmationFragment instances for the Dagger object graph and fills their
 * injected fields. attach must run first: through the linker, it looks up by string key one
 * binding per injected field plus a members binding for BaseFragment. getDependencies reports all
 * seven as members dependencies. get creates the fragment with its no-argument constructor and
 * hands it to injectMembers, which copies each binding's value into the matching package-private
 * field before the supertype binding fills BaseFragment's own fields.
 */
package com.norsazo.cooper.product;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.paintcalculator.PaintCalculator;
import com.norsazo.product.ProductRepository;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that constructs a ProductSaveConfirmationFragment and fills all of its injectable
 * fields. It also injects the members of its supertype, BaseFragment.
 */
public final class ProductSaveConfirmationFragment$$InjectAdapter extends Binding<ProductSaveConfirmationFragment> {

  /**
   * Each of these stays null until attach runs, and get and injectMembers read them without
   * checks, so calling either one earlier fails with a NullPointerException.
   */
  private Binding<ProductRepository> productRepo;
  private Binding<ColourDataRepository> colourRepo;
  private Binding<SavedItemsRepository> savedItemsRepository;
  private Binding<DataLocalization> dataLocalization;
  private Binding<Bus> bus;
  private Binding<PaintCalculator> paintCalculator;
  private Binding<BaseFragment> supertype;

  public ProductSaveConfirmationFragment$$InjectAdapter() {
    // The first key names the fragment as a provided type, and the second, with the members/
    // prefix, names injection of its fields alone.
    super("com.norsazo.cooper.product.ProductSaveConfirmationFragment", "members/com.norsazo.cooper.product.ProductSaveConfirmationFragment", false, com.norsazo.cooper.product.ProductSaveConfirmationFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    productRepo = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", ProductSaveConfirmationFragment.class, getClass().getClassLoader());
    colourRepo = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", ProductSaveConfirmationFragment.class, getClass().getClassLoader());
    savedItemsRepository = (Binding<SavedItemsRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", ProductSaveConfirmationFragment.class, getClass().getClassLoader());
    dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", ProductSaveConfirmationFragment.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ProductSaveConfirmationFragment.class, getClass().getClassLoader());
    paintCalculator = (Binding<PaintCalculator>) linker.requestBinding("com.norsazo.cooper.paintcalculator.PaintCalculator", ProductSaveConfirmationFragment.class, getClass().getClassLoader());
    // The members/ key asks only for BaseFragment's field injection, not for a way to construct a
    // BaseFragment.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", ProductSaveConfirmationFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to retrieve the set of dependencies of this binding.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members set and none into the get set, because constructing
    // the fragment needs no arguments.
    injectMembersBindings.add(productRepo);
    injectMembersBindings.add(colourRepo);
    injectMembersBindings.add(savedItemsRepository);
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(paintCalculator);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates a ProductSaveConfirmationFragment and injects its members.
   */
  @Override public ProductSaveConfirmationFragment get() {
    ProductSaveConfirmationFragment result = new ProductSaveConfirmationFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} annotated fields of the given instance, then the members of
   * its supertype.
   */
  @Override public void injectMembers(ProductSaveConfirmationFragment object) {
    object.productRepo = productRepo.get();
    object.colourRepo = colourRepo.get();
    object.savedItemsRepository = savedItemsRepository.get();
    object.dataLocalization = dataLocalization.get();
    object.bus = bus.get();
    object.paintCalculator = paintCalculator.get();
    // The supertype is injected after the fragment's own fields, so BaseFragment's fields are
    // filled last.
    supertype.injectMembers(object);
  }

}
