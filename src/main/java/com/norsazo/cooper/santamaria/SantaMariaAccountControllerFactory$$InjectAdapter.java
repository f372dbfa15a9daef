/*
 * Binding that builds the controller factory: attach looks up the two AccountController bindings
 * qualified as newsletter and scrapbook, and get passes their instances to the factory's
 * constructor in that order.
 */
package com.norsazo.cooper.santamaria;

import com.norsazo.cooper.account.AccountController;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SantaMariaAccountControllerFactory$$InjectAdapter extends Binding<SantaMariaAccountControllerFactory> {
  private Binding<AccountController> newsletterAccountController;
  private Binding<AccountController> scrapbookAccountController;

  public SantaMariaAccountControllerFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the factory's @Singleton
    // annotation.
    super("com.norsazo.cooper.santamaria.SantaMariaAccountControllerFactory", "members/com.norsazo.cooper.santamaria.SantaMariaAccountControllerFactory", true, SantaMariaAccountControllerFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key joins a qualifier annotation to the bound type, so each lookup finds the controller
    // for one account type.
    newsletterAccountController = (Binding<AccountController>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$Newsletter()/com.norsazo.cooper.account.AccountController", SantaMariaAccountControllerFactory.class, getClass().getClassLoader());
    scrapbookAccountController = (Binding<AccountController>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$Scrapbook()/com.norsazo.cooper.account.AccountController", SantaMariaAccountControllerFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Declaring both bindings as dependencies lets the graph link them before get is called.
    getBindings.add(newsletterAccountController);
    getBindings.add(scrapbookAccountController);
  }

  @Override
  public SantaMariaAccountControllerFactory get() {
    return new SantaMariaAccountControllerFactory(newsletterAccountController.get(), scrapbookAccountController.get());
  }
}
