/*
 * Dagger binding that fills SplashScreenActivity's injected fields. attach() asks the linker for
 * one binding per field by key string, plus a members-only binding for BaseActivity.
 * getDependencies() reports all of them as member-injection dependencies. injectMembers() then
 * copies each binding's value into the activity's package-visible fields before delegating to the
 * superclass binding. attach() must run before get() or injectMembers(), because until then every
 * binding field is null.
 */
package com.norsazo.cooper;

import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.dataupdate.DataUpdateController;
import com.norsazo.cooper.infrastructure.PhoneGapSavedItemsMigration;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SplashScreenActivity$$InjectAdapter extends Binding<SplashScreenActivity> {
  private Binding<DataUpdateController> webUpdateController;
  private Binding<DataUpdateController> localUpdateController;
  private Binding<Bus> bus;
  private Binding<DataLocalization> dataLocalization;
  private Binding<PhoneGapSavedItemsMigration> savedItemsMigration;
  private Binding<SavedItemsRepository> savedItemsRepository;
  private Binding<Set<ConversionTracker>> conversionTrackers;
  private Binding<BaseActivity> supertype;

  public SplashScreenActivity$$InjectAdapter() {
    // Passes the provide key, the members key, a non-singleton flag and the class that needs the
    // binding.
    super("com.norsazo.cooper.SplashScreenActivity", "members/com.norsazo.cooper.SplashScreenActivity", false, SplashScreenActivity.class);
  }

  @Override public void attach(Linker linker) {
    // The qualifier prefix in the key tells apart the two DataUpdateController bindings. Swapping
    // the keys would swap which controller the activity treats as local and which as web.
    webUpdateController = (Binding<DataUpdateController>) linker.requestBinding("@com.norsazo.cooper.dataupdate.Web()/com.norsazo.cooper.dataupdate.DataUpdateController", SplashScreenActivity.class, getClass().getClassLoader());
    localUpdateController = (Binding<DataUpdateController>) linker.requestBinding("@com.norsazo.cooper.dataupdate.Local()/com.norsazo.cooper.dataupdate.DataUpdateController", SplashScreenActivity.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SplashScreenActivity.class, getClass().getClassLoader());
    dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", SplashScreenActivity.class, getClass().getClassLoader());
    savedItemsMigration = (Binding<PhoneGapSavedItemsMigration>) linker.requestBinding("com.norsazo.cooper.infrastructure.PhoneGapSavedItemsMigration", SplashScreenActivity.class, getClass().getClassLoader());
    savedItemsRepository = (Binding<SavedItemsRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", SplashScreenActivity.class, getClass().getClassLoader());
    // The key names the whole set of trackers, not one tracker.
    conversionTrackers = (Binding<Set<ConversionTracker>>) linker.requestBinding("java.util.Set<com.norsazo.cooper.ConversionTracker>", SplashScreenActivity.class, getClass().getClassLoader());
    // The members/ key asks only for field injection into BaseActivity, not for its construction.
    // The false flag lets the binding resolve even if BaseActivity declares no injected members.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.norsazo.cooper.base.BaseActivity", SplashScreenActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * getBindings stays empty because the activity is built with its no-argument constructor, so
   * every dependency comes through field injection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(webUpdateController);
    injectMembersBindings.add(localUpdateController);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(savedItemsMigration);
    injectMembersBindings.add(savedItemsRepository);
    injectMembersBindings.add(conversionTrackers);
    injectMembersBindings.add(supertype);
  }

  @Override public SplashScreenActivity get() {
    // Builds the activity with its no-argument constructor, then fills its fields.
    SplashScreenActivity result = new SplashScreenActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SplashScreenActivity object) {
    object.webUpdateController = webUpdateController.get();
    object.localUpdateController = localUpdateController.get();
    object.bus = bus.get();
    object.dataLocalization = dataLocalization.get();
    object.savedItemsMigration = savedItemsMigration.get();
    object.savedItemsRepository = savedItemsRepository.get();
    object.conversionTrackers = conversionTrackers.get();
    // Superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
