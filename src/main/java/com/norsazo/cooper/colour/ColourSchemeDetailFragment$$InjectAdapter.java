/*
 * Connects ColourSchemeDetailFragment to Dagger's object graph. attach looks up one binding for
 * each injected field, plus the members binding of BaseFragment. getDependencies reports all of
 * these as members-injection needs. injectMembers copies each binding's value into the fragment's
 * package-visible fields and then passes the same object to the supertype binding. attach has to
 * run before get or injectMembers, because the binding fields stay null until it does.
 */
package com.norsazo.cooper.colour;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.SharingService;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.ordertesters.ShoppingBasket;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ColourSchemeDetailFragment$$InjectAdapter extends Binding<ColourSchemeDetailFragment> {
  private Binding<ColourDataRepository> colourRepository;
  private Binding<SavedItemsRepository> savedItemsRepository;
  private Binding<SharingService> sharingService;
  private Binding<DataLocalization> dataLocalization;
  private Binding<ShoppingBasket> shoppingBasket;
  private Binding<BaseFragment> supertype;

  public ColourSchemeDetailFragment$$InjectAdapter() {
    // The first key is the class's provide key and the second is its members-injection key. false
    // marks the binding as not a singleton, so get builds a new fragment on every call.
    super("com.norsazo.cooper.colour.ColourSchemeDetailFragment", "members/com.norsazo.cooper.colour.ColourSchemeDetailFragment", false, ColourSchemeDetailFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    colourRepository = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", ColourSchemeDetailFragment.class, getClass().getClassLoader());
    savedItemsRepository = (Binding<SavedItemsRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", ColourSchemeDetailFragment.class, getClass().getClassLoader());
    sharingService = (Binding<SharingService>) linker.requestBinding("com.norsazo.cooper.infrastructure.SharingService", ColourSchemeDetailFragment.class, getClass().getClassLoader());
    dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", ColourSchemeDetailFragment.class, getClass().getClassLoader());
    shoppingBasket = (Binding<ShoppingBasket>) linker.requestBinding("com.norsazo.cooper.ordertesters.ShoppingBasket", ColourSchemeDetailFragment.class, getClass().getClassLoader());
    // The "members/" key asks only for BaseFragment's field injection, not for a way to construct
    // one. The two extra flags set how strictly the linker checks that binding.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", ColourSchemeDetailFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the members set and none into getBindings, because the no-argument
    // constructor needs nothing injected.
    injectMembersBindings.add(colourRepository);
    injectMembersBindings.add(savedItemsRepository);
    injectMembersBindings.add(sharingService);
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(shoppingBasket);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ColourSchemeDetailFragment get() {
    ColourSchemeDetailFragment result = new ColourSchemeDetailFragment();
    // A fragment from get is fully injected before it is returned, the same as one passed to
    // injectMembers directly.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ColourSchemeDetailFragment object) {
    object.colourRepository = colourRepository.get();
    object.savedItemsRepository = savedItemsRepository.get();
    object.sharingService = sharingService.get();
    object.dataLocalization = dataLocalization.get();
    object.shoppingBasket = shoppingBasket.get();
    // The superclass fields are filled only after this class's five fields are set.
    supertype.injectMembers(object);
  }
}
