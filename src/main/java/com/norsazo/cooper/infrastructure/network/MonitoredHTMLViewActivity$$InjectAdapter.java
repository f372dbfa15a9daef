package com.norsazo.cooper.infrastructure.network;

import com.norsazo.cooper.infrastructure.HTMLViewActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger binding that creates and injects {@link MonitoredHTMLViewActivity} instances.
 */
public final class MonitoredHTMLViewActivity$$InjectAdapter extends Binding<MonitoredHTMLViewActivity> {
  /**
   * One binding per injected field plus one for the superclass members.
   */
  private Binding<CookieJar> cookieJar;
  private Binding<SessionHandler> sessionManager;
  private Binding<HTMLViewActivity> supertype;

  public MonitoredHTMLViewActivity$$InjectAdapter() {
    super("com.norsazo.cooper.infrastructure.network.MonitoredHTMLViewActivity", "members/com.norsazo.cooper.infrastructure.network.MonitoredHTMLViewActivity", false, MonitoredHTMLViewActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Resolved by the exact type name of the field, so the graph must bind CookieJar under that
    // key.
    cookieJar = (Binding<CookieJar>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.CookieJar", MonitoredHTMLViewActivity.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionHandler>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.SessionHandler", MonitoredHTMLViewActivity.class, getClass().getClassLoader());
    // Injects HTMLViewActivity's own fields, so its dependencies are linked together with this
    // class's.
    supertype = (Binding<HTMLViewActivity>) linker.requestBinding("members/com.norsazo.cooper.infrastructure.HTMLViewActivity", MonitoredHTMLViewActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns a new, fully injected instance.
   */
  @Override
  public MonitoredHTMLViewActivity get() {
    // Created through the no-arg constructor; dependencies arrive in injectMembers.
    MonitoredHTMLViewActivity result = new MonitoredHTMLViewActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Adds the bindings required for member injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(cookieJar);
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects the {@code @Inject} annotated fields in the given instance,
   * including those of its superclass.
   */
  @Override
  public void injectMembers(MonitoredHTMLViewActivity object) {
    object.cookieJar = cookieJar.get();
    object.sessionManager = sessionManager.get();
    // Superclass fields are injected last, after cookieJar and sessionManager.
    supertype.injectMembers(object);
  }

}
