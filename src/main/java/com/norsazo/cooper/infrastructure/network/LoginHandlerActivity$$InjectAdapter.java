package com.norsazo.cooper.infrastructure.network;

import com.norsazo.cooper.base.BaseActivity;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger binding that creates and injects {@link LoginHandlerActivity} instances.
 */
public final class LoginHandlerActivity$$InjectAdapter extends Binding<LoginHandlerActivity> {
  private Binding<Bus> bus;
  /**
   * The key uses the SessionHandler interface, so whatever the graph binds to it is injected.
   */
  private Binding<SessionHandler> sessionManager;
  private Binding<BaseActivity> supertype;

  public LoginHandlerActivity$$InjectAdapter() {
    super("com.norsazo.cooper.infrastructure.network.LoginHandlerActivity", "members/com.norsazo.cooper.infrastructure.network.LoginHandlerActivity", false, LoginHandlerActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", LoginHandlerActivity.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionHandler>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.SessionHandler", LoginHandlerActivity.class, getClass().getClassLoader());
    // A members binding for BaseActivity, so the superclass's injected fields are filled as well.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.norsazo.cooper.base.BaseActivity", LoginHandlerActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns a new, fully injected instance.
   */
  @Override
  public LoginHandlerActivity get() {
    // Created through the no-arg constructor; every dependency arrives by field injection.
    LoginHandlerActivity result = new LoginHandlerActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Adds the bindings required for member injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both fields and the supertype are member dependencies, so nothing goes into getBindings.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects the {@code @Inject} annotated fields in the given instance,
   * including those of its superclass.
   */
  @Override
  public void injectMembers(LoginHandlerActivity object) {
    object.bus = bus.get();
    object.sessionManager = sessionManager.get();
    // Superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
