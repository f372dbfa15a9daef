/*
 * Dagger binding that builds a JsonClient from two resolved dependencies. attach asks the linker
 * for the executor qualified with Threading.Network and for JsonFileAccess, getDependencies
 * reports both as constructor dependencies, and get passes their current values to the
 * constructor. attach has to run before get, since both binding fields stay null until then.
 */
package com.norsazo.cooper.infrastructure;

import com.norsazo.base.JsonFileAccess;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A binding for {@link com.norsazo.cooper.infrastructure.JsonClient}.
 */
public final class JsonClient$$InjectAdapter extends Binding<JsonClient> {
  private Binding<Executor> networkExecutor;
  private Binding<JsonFileAccess> jsonFileAccess;

  public JsonClient$$InjectAdapter() {
    // The true argument marks the binding as a singleton, in line with the @Singleton annotation
    // on JsonClient.
    super("com.norsazo.cooper.infrastructure.JsonClient",
        "members/com.norsazo.cooper.infrastructure.JsonClient", true, JsonClient.class);
  }

  @Override
  public void attach(Linker linker) {
    // The qualifier annotation is written into the key before the slash, so only an executor bound
    // under Threading.Network matches.
    networkExecutor = (Binding<Executor>) linker.requestBinding(
        "@com.norsazo.cooper.base.Threading$Network()/java.util.concurrent.Executor",
        JsonClient.class, getClass().getClassLoader());
    jsonFileAccess = (Binding<JsonFileAccess>) linker.requestBinding("com.norsazo.base.JsonFileAccess", JsonClient.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(networkExecutor);
    getBindings.add(jsonFileAccess);
  }

  @Override
  public JsonClient get() {
    return new JsonClient(networkExecutor.get(), jsonFileAccess.get());
  }
}
