/*
 * Injects the dependencies that SearchActivity declares as fields. attach() looks up one binding
 * per field by its key string, and getDependencies() reports those bindings so the linker can
 * check them. injectMembers() then copies each resolved value into the activity and hands the same
 * object to BaseActivity's members binding. attach() has to run before get() or injectMembers(),
 * because until then every binding field is null.
 */
package com.norsazo.cooper.search;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.List;
import java.util.Set;

public final class SearchActivity$$InjectAdapter extends Binding<SearchActivity> {
  private Binding<ColourDataRepository> colourRepo;
  private Binding<ProductRepository> productRepo;
  private Binding<DataLocalization> dataLocalization;
  private Binding<Bus> bus;
  private Binding<SearchDataSource> searchDataSource;
  private Binding<List<Product.Attribute>> searchableProductAttributes;
  private Binding<BaseActivity> supertype;

  public SearchActivity$$InjectAdapter() {
    // The first key is what provides a SearchActivity, and the second key (with the "members/"
    // prefix) is what injects fields into one that already exists. NOT_SINGLETON makes each get()
    // build a fresh activity.
    super("com.norsazo.cooper.search.SearchActivity", "members/com.norsazo.cooper.search.SearchActivity", NOT_SINGLETON, SearchActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    colourRepo = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", SearchActivity.class, getClass().getClassLoader());
    productRepo = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", SearchActivity.class, getClass().getClassLoader());
    dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", SearchActivity.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SearchActivity.class, getClass().getClassLoader());
    searchDataSource = (Binding<SearchDataSource>) linker.requestBinding("com.norsazo.cooper.search.SearchDataSource", SearchActivity.class, getClass().getClassLoader());
    // This key has to match the string that SearchModule's adapter registers, character for
    // character, qualifier included, or the named list will not resolve.
    searchableProductAttributes = (Binding<List<Product.Attribute>>) linker.requestBinding("@javax.inject.Named(value=SearchableProductAttributes)/java.util.List<com.norsazo.product.Product$Attribute>", SearchActivity.class, getClass().getClassLoader());
    // The "members/" key asks for BaseActivity's field injection only, so the superclass fields
    // are filled in on this same object and no second instance is built.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.norsazo.cooper.base.BaseActivity", SearchActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding is added to the members set and none to the get set, because SearchActivity is
    // built with its no-argument constructor and gets all of its values through fields.
    injectMembersBindings.add(colourRepo);
    injectMembersBindings.add(productRepo);
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(searchDataSource);
    injectMembersBindings.add(searchableProductAttributes);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SearchActivity get() {
    // The object is built through the plain constructor, so nothing injected can be used until
    // injectMembers below has run.
    SearchActivity result = new SearchActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SearchActivity object) {
    object.colourRepo = colourRepo.get();
    object.productRepo = productRepo.get();
    object.dataLocalization = dataLocalization.get();
    object.bus = bus.get();
    object.searchDataSource = searchDataSource.get();
    object.searchableProductAttributes = searchableProductAttributes.get();
    // The superclass binding runs after this class's own fields are assigned, so BaseActivity's
    // injected fields are filled in as well.
    supertype.injectMembers(object);
  }

}
