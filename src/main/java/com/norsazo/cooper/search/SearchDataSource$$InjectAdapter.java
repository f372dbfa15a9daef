/*
 * Builds a SearchDataSource by calling its constructor with three resolved dependencies. attach()
 * looks up the colour repository, the product repository and the named list of searchable
 * attributes. getDependencies() lists them as needed for construction, and get() uses them.
 */
package com.norsazo.cooper.search;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.List;
import java.util.Set;

public final class SearchDataSource$$InjectAdapter extends Binding<SearchDataSource> {
  private Binding<ColourDataRepository> colourRepo;
  private Binding<ProductRepository> productRepo;
  private Binding<List<Product.Attribute>> searchableProductAttributes;

  public SearchDataSource$$InjectAdapter() {
    // IS_SINGLETON makes the linker keep the first instance and return it to every later request,
    // matching the @Singleton on the class.
    super("com.norsazo.cooper.search.SearchDataSource", "members/com.norsazo.cooper.search.SearchDataSource", IS_SINGLETON, SearchDataSource.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    colourRepo = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", SearchDataSource.class, getClass().getClassLoader());
    productRepo = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", SearchDataSource.class, getClass().getClassLoader());
    searchableProductAttributes = (Binding<List<Product.Attribute>>) linker.requestBinding("@javax.inject.Named(value=SearchableProductAttributes)/java.util.List<com.norsazo.product.Product$Attribute>", SearchDataSource.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go into the get set, not the members set, because the dependencies arrive as
    // constructor arguments and SearchDataSource has no injected fields.
    getBindings.add(colourRepo);
    getBindings.add(productRepo);
    getBindings.add(searchableProductAttributes);
  }

  @Override
  public SearchDataSource get() {
    SearchDataSource result = new SearchDataSource(colourRepo.get(), productRepo.get(), searchableProductAttributes.get());
    return result;
  }

}
