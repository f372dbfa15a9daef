/*
 * Registers SearchModule's single provider with the object graph. The module declares no injection
 * entry points, static injections or included modules. getBindings() puts one provides binding
 * under the qualified list key, and that binding calls the module's method whenever the list is
 * requested.
 */
package com.norsazo.cooper.search;

import com.norsazo.product.Product;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.List;

public final class SearchModule$$ModuleAdapter extends ModuleAdapter<SearchModule> {
  private static final String[] INJECTS = new String[] {

  };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {

  };
  private static final Class<?>[] INCLUDES = new Class<?>[] {

  };

  public SearchModule$$ModuleAdapter() {
    // The trailing flags are the module's complete and library settings, matching the true values
    // in SearchModule's @Module annotation.
    super(SearchModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, SearchModule module) {
    // The key string here must equal the one requested by the SearchActivity and SearchDataSource
    // adapters, or those requests fail to link.
    map.contributeProvidesBinding("@javax.inject.Named(value=SearchableProductAttributes)/java.util.List<com.norsazo.product.Product$Attribute>", new ProvideSearchableProductAttributesProvidesAdapter(module));
  }

  public static final class ProvideSearchableProductAttributesProvidesAdapter extends ProvidesBinding<List<Product.Attribute>> {
    private final SearchModule module;

    public ProvideSearchableProductAttributesProvidesAdapter(SearchModule module) {
      // NOT_SINGLETON means each request calls provideSearchableProductAttributes again, so every
      // injection point gets its own list.
      super("@javax.inject.Named(value=SearchableProductAttributes)/java.util.List<com.norsazo.product.Product$Attribute>", NOT_SINGLETON, "com.norsazo.cooper.search.SearchModule", "provideSearchableProductAttributes");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public List<Product.Attribute> get() {
      return module.provideSearchableProductAttributes();
    }
  }
}
