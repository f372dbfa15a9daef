package com.norsazo.cooper.infrastructure.saveditems;

import com.norsazo.base.FileSystemAccess;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<SavedItemsRepository>} implementation which satisfies JIT
 * bindings for types with {@code @Inject}-annotated constructors.
 * <p>
 * No subclasses or overrides supported.
 */
public final class SavedItemsRepository$$InjectAdapter extends Binding<SavedItemsRepository> {
  /**
   * The field names are the adapter's own; the order of arguments in get() must match the
   * constructor's parameter order.
   */
  private Binding<FileSystemAccess> fileAccess;
  private Binding<SavedItemsDB> database;
  private Binding<ColourDataRepository> colourRepo;
  private Binding<ProductRepository> productRepository;

  public SavedItemsRepository$$InjectAdapter() {
    // Registers both the provider key and the members key for this type; true marks the binding as
    // a singleton, matching @Singleton.
    super("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", "members/com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", true, SavedItemsRepository.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p> This method is invoked by the injector before calls are made to
   * {@link #get()} or {@link #injectMembers(SavedItemsRepository)} in order to prepare this
   * binding. During preparation, a binding should request the bindings of its
   * dependencies. These dependencies will be provided to the binding.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each dependency is looked up by its fully qualified class name, so renaming or moving one of
    // these types breaks the lookup.
    fileAccess = (Binding<FileSystemAccess>) linker.requestBinding("com.norsazo.base.FileSystemAccess", SavedItemsRepository.class, getClass().getClassLoader());
    database = (Binding<SavedItemsDB>) linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsDB", SavedItemsRepository.class, getClass().getClassLoader());
    colourRepo = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", SavedItemsRepository.class, getClass().getClassLoader());
    productRepository = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", SavedItemsRepository.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * <p> This method is invoked by the injector in order to determine which
   * bindings this binding depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are constructor dependencies and go in getBindings. No field injection is used, so
    // injectMembersBindings is left empty.
    getBindings.add(fileAccess);
    getBindings.add(database);
    getBindings.add(colourRepo);
    getBindings.add(productRepository);
  }

  /**
   * {@inheritDoc}
   *
   * <p> Returns a new instance built from the linked dependency bindings.
   */
  @Override
  public SavedItemsRepository get() {
    // Creates a new instance each time; sharing one instance is left to the singleton flag set in
    // the constructor.
    SavedItemsRepository result = new SavedItemsRepository(fileAccess.get(), database.get(), colourRepo.get(), productRepository.get());
    return result;
  }
}
