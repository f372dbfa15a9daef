/*
 * Dagger 1 binding that builds PhoneGapSavedItemsMigration through its injected constructor. The
 * linker first calls attach to resolve one binding per constructor argument. getDependencies then
 * reports those six bindings so the object graph can be checked and planned. get finally asks each
 * binding for its value and passes the values to the constructor. attach must run before get,
 * because until then the binding fields are null.
 */
package com.norsazo.cooper.infrastructure;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.product.ProductRepository;
import com.google.common.collect.ImmutableMap;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.io.File;
import java.util.Set;

/**
 * A {@code Linker} adapter for {@link PhoneGapSavedItemsMigration}.
 */
public final class PhoneGapSavedItemsMigration$$InjectAdapter extends Binding<PhoneGapSavedItemsMigration> {

  /**
   * Bindings for the six constructor arguments, filled by attach and read by get; the named ones
   * are keyed by their qualifier as well as their type.
   */
  private Binding<String> packageName;
  private Binding<File> databaseFile;
  private Binding<SavedItemsRepository> savedItems;
  private Binding<ColourDataRepository> colourRepository;
  private Binding<ProductRepository> productRepository;
  private Binding<ImmutableMap<String, String>> productCodeMap;

  /**
   * Creates a binding for {@link PhoneGapSavedItemsMigration}.
   */
  public PhoneGapSavedItemsMigration$$InjectAdapter() {
    // The first key serves injection of the class itself and the second its members; false marks
    // it as not a singleton, so every get call builds a new migration.
    super("com.norsazo.cooper.infrastructure.PhoneGapSavedItemsMigration", "members/com.norsazo.cooper.infrastructure.PhoneGapSavedItemsMigration", false, PhoneGapSavedItemsMigration.class);
  }

  /**
   * Modifies the binding to include dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key string pairs a @Named value with the type, so these strings must match the
    // qualifiers on the constructor parameters exactly.
    packageName = (Binding<String>)linker.requestBinding("@javax.inject.Named(value=PackageName)/java.lang.String", PhoneGapSavedItemsMigration.class, getClass().getClassLoader());
    databaseFile = (Binding<File>)linker.requestBinding("@javax.inject.Named(value=LegacySavedItemsDatabase)/java.io.File", PhoneGapSavedItemsMigration.class, getClass().getClassLoader());
    savedItems = (Binding<SavedItemsRepository>)linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", PhoneGapSavedItemsMigration.class, getClass().getClassLoader());
    colourRepository = (Binding<ColourDataRepository>)linker.requestBinding("com.norsazo.colour.ColourDataRepository", PhoneGapSavedItemsMigration.class, getClass().getClassLoader());
    productRepository = (Binding<ProductRepository>)linker.requestBinding("com.norsazo.product.ProductRepository", PhoneGapSavedItemsMigration.class, getClass().getClassLoader());
    productCodeMap = (Binding<ImmutableMap<String, String>>)linker.requestBinding("@javax.inject.Named(value=productCodeMap)/com.google.common.collect.ImmutableMap<java.lang.String, java.lang.String>", PhoneGapSavedItemsMigration.class, getClass().getClassLoader());
  }

  /**
   * Registers the binding's dependencies for planning.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into getBindings rather than injectMembersBindings because they feed the
    // constructor, not fields.
    getBindings.add(packageName);
    getBindings.add(databaseFile);
    getBindings.add(savedItems);
    getBindings.add(colourRepository);
    getBindings.add(productRepository);
    getBindings.add(productCodeMap);
  }

  /**
   * Creates an instance using the {@code @Inject} annotated constructor.
   */
  @Override
  public PhoneGapSavedItemsMigration get() {
    // Argument order must follow the constructor signature: packageName, databaseFile, savedItems,
    // colourRepository, productRepository, productCodeMap.
    return new PhoneGapSavedItemsMigration(packageName.get(), databaseFile.get(), savedItems.get(), colourRepository.get(), productRepository.get(), productCodeMap.get());
  }

}
