/*
 * Dagger binding that builds a MainThreadBus in two steps. First it constructs the bus with the
 * main-thread executor, then it injects any members declared in the Bus superclass. The executor
 * counts as a constructor dependency and the supertype as a members dependency, and both are
 * resolved in attach.
 */
package com.norsazo.cooper.infrastructure;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A binding for {@link com.norsazo.cooper.infrastructure.MainThreadBus}.
 */
public final class MainThreadBus$$InjectAdapter extends Binding<MainThreadBus> {
  private Binding<Executor> mainThreadExecutor;
  private Binding<Bus> supertype;

  /**
   * The false argument makes this a non-singleton binding; each get returns a new bus.
   */
  public MainThreadBus$$InjectAdapter() {
    super("com.norsazo.cooper.infrastructure.MainThreadBus",
        "members/com.norsazo.cooper.infrastructure.MainThreadBus", false, MainThreadBus.class);
  }

  @Override
  public void attach(Linker linker) {
    mainThreadExecutor = (Binding<Executor>) linker.requestBinding(
        "@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor",
        MainThreadBus.class, getClass().getClassLoader());
    // This requests the members-injection binding of Bus, not a provided Bus instance. The false
    // flag lets Bus have no injectable members without causing an error.
    supertype = (Binding<Bus>) linker.requestBinding("members/com.squareup.otto.Bus", MainThreadBus.class,
        getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(mainThreadExecutor);
    // Listed as a members dependency because it only fills fields inherited from Bus, not
    // constructor arguments.
    injectMembersBindings.add(supertype);
  }

  @Override
  public MainThreadBus get() {
    MainThreadBus result = new MainThreadBus(mainThreadExecutor.get());
    // Members are injected after construction, so inherited injected fields are not yet set while
    // the constructor runs.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MainThreadBus object) {
    supertype.injectMembers(object);
  }
}
