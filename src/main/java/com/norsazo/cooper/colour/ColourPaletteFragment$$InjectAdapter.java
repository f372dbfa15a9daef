/*
 * Creates ColourPaletteFragment instances and fills their injected fields from the Dagger object
 * graph. The Linker must call attach first, because it resolves each dependency binding by its key
 * string; get and injectMembers read those bindings. getDependencies reports all six bindings as
 * members-injection dependencies so the graph can link and check them. injectMembers sets the five
 * fragment fields and then hands the same object to the BaseFragment members binding, so
 * superclass fields are filled last.
 */
package com.norsazo.cooper.colour;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.product.ProductRepository;

import dagger.Lazy;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} that creates and injects the members of {@link ColourPaletteFragment}
 */
public final class ColourPaletteFragment$$InjectAdapter extends Binding<ColourPaletteFragment> {
  private Binding<SavedItemsRepository> savedItemsRepo;
  private Binding<ColourDataRepository> colourDataRepository;
  private Binding<Lazy<ProductRepository>> productRepository;
  private Binding<DataLocalization> dataLocalization;
  private Binding<Provider<String>> configurationLanguage;
  private Binding<BaseFragment> supertype;

  public ColourPaletteFragment$$InjectAdapter() {
    // The first key lets the graph provide new fragments and the members/ key lets it inject
    // existing ones; false marks the binding as not a singleton, so each get builds a fresh
    // fragment.
    super("com.norsazo.cooper.colour.ColourPaletteFragment", "members/com.norsazo.cooper.colour.ColourPaletteFragment", false, ColourPaletteFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    savedItemsRepo = (Binding<SavedItemsRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", ColourPaletteFragment.class, getClass().getClassLoader());
    colourDataRepository = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", ColourPaletteFragment.class, getClass().getClassLoader());
    // The key asks for a Lazy wrapper, so the ProductRepository itself is not built until the
    // fragment calls get on it.
    productRepository = (Binding<Lazy<ProductRepository>>) linker.requestBinding("dagger.Lazy<com.norsazo.product.ProductRepository>", ColourPaletteFragment.class, getClass().getClassLoader());
    dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", ColourPaletteFragment.class, getClass().getClassLoader());
    // The qualifier annotation is part of the key, and the binding yields a Provider rather than a
    // String, so the fragment can read the current value each time it needs it.
    configurationLanguage = (Binding<Provider<String>>) linker.requestBinding("@com.norsazo.base.ConfigurationLanguage()/javax.inject.Provider<java.lang.String>", ColourPaletteFragment.class, getClass().getClassLoader());
    // This is a members-only binding for the superclass; the false flag means BaseFragment need
    // not declare any injectable members of its own.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", ColourPaletteFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(savedItemsRepo);
    injectMembersBindings.add(colourDataRepository);
    injectMembersBindings.add(productRepository);
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(configurationLanguage);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ColourPaletteFragment get() {
    ColourPaletteFragment result = new ColourPaletteFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ColourPaletteFragment object) {
    // Direct assignment works only because the fragment's injected fields are package-private and
    // this adapter is in the same package.
    object.savedItemsRepo = savedItemsRepo.get();
    object.colourDataRepository = colourDataRepository.get();
    object.productRepository = productRepository.get();
    object.dataLocalization = dataLocalization.get();
    object.configurationLanguage = configurationLanguage.get();
    // Superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
