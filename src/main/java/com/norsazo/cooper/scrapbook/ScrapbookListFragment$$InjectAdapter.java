package com.norsazo.cooper.scrapbook;

import com.norsazo.cooper.account.AccountControllerFactory;
import com.norsazo.cooper.account.ProgressFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link com.norsazo.cooper.scrapbook.ScrapbookListFragment} for use in a dependency injection library.
 */
public final class ScrapbookListFragment$$InjectAdapter extends Binding<ScrapbookListFragment> {
  /**
   * One binding per injected field of the fragment, plus the superclass's members binding.
   */
  private Binding<DataLocalization> dataLocalization;
  private Binding<AccountControllerFactory> accountControllerFactory;
  private Binding<ScrapbookDataController> scrapbookDataController;
  private Binding<SavedItemsRepository> savedItemsRepository;
  private Binding<Bus> bus;
  private Binding<ProgressFragment> supertype;

  public ScrapbookListFragment$$InjectAdapter() {
    // The first key names the provided type, the second the members-injection key; false marks the
    // binding as not a singleton.
    super("com.norsazo.cooper.scrapbook.ScrapbookListFragment", "members/com.norsazo.cooper.scrapbook.ScrapbookListFragment", false, ScrapbookListFragment.class);
  }

  /**
   * Creates Dagger injector keys for {@link com.norsazo.cooper.scrapbook.ScrapbookListFragment}
   * and its (transitive) dependencies.
   */
  @Override
  public void attach(Linker linker) {
    dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", ScrapbookListFragment.class, getClass().getClassLoader());
    accountControllerFactory = (Binding<AccountControllerFactory>) linker.requestBinding("com.norsazo.cooper.account.AccountControllerFactory", ScrapbookListFragment.class, getClass().getClassLoader());
    scrapbookDataController = (Binding<ScrapbookDataController>) linker.requestBinding("com.norsazo.cooper.scrapbook.ScrapbookDataController", ScrapbookListFragment.class, getClass().getClassLoader());
    savedItemsRepository = (Binding<SavedItemsRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", ScrapbookListFragment.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ScrapbookListFragment.class, getClass().getClassLoader());
    // The supertype is requested through its members key so the ProgressFragment fields are
    // injected too; the trailing flags make it a members-only binding that is not required at link
    // time.
    supertype = (Binding<ProgressFragment>) linker.requestBinding("members/com.norsazo.cooper.account.ProgressFragment", ScrapbookListFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Registers Dagger injector keys for {@link com.norsazo.cooper.scrapbook.ScrapbookListFragment}
   * and its (transitive) dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding is listed as a members-injection dependency because this fragment only
    // receives field injection, not constructor injection.
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(accountControllerFactory);
    injectMembersBindings.add(scrapbookDataController);
    injectMembersBindings.add(savedItemsRepository);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@link com.norsazo.cooper.scrapbook.ScrapbookListFragment}. Instances are
   * created by Java. Members of the instance are injected by Dagger.
   */
  @Override
  public ScrapbookListFragment get() {
    // The fragment is built with its no-argument constructor, then filled in by field injection.
    ScrapbookListFragment result = new ScrapbookListFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields and methods of {@code object}. The object is assumed
   * to be of type {@code ? super ScrapbookListFragment}; this may be enforced at runtime to
   * emulate the behavior of generics in Java.
   */
  @Override
  public void injectMembers(ScrapbookListFragment object) {
    object.dataLocalization = dataLocalization.get();
    object.accountControllerFactory = accountControllerFactory.get();
    object.scrapbookDataController = scrapbookDataController.get();
    object.savedItemsRepository = savedItemsRepository.get();
    object.bus = bus.get();
    // Superclass fields are injected last, after this class's own fields.
    supertype.injectMembers(object);
  }

}
