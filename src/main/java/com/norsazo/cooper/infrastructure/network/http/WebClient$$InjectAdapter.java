/*
 * Dagger binding that builds WebClient from four other bindings. attach asks the linker for each
 * constructor dependency by key, and the executor is keyed with the Threading.Network qualifier.
 * getDependencies reports those four bindings so the graph can resolve them, and get calls the
 * constructor with their current values. attach must run before get, because the binding fields
 * are null until it does.
 */
package com.norsazo.cooper.infrastructure.network.http;

import android.net.http.AndroidHttpClient;

import com.norsazo.cooper.infrastructure.JsonClient;
import com.norsazo.cooper.infrastructure.network.CookieJar;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class WebClient$$InjectAdapter extends Binding<WebClient> {

  private Binding<Executor> executor;
  private Binding<Provider<AndroidHttpClient>> httpClientFactory;
  private Binding<JsonClient> jsonClient;
  private Binding<CookieJar> cookieJar;

  public WebClient$$InjectAdapter() {
    // The provide key, the members key, a singleton flag set to true (matching @Singleton on
    // WebClient) and the class that requires the bindings.
    super("com.norsazo.cooper.infrastructure.network.http.WebClient", "members/com.norsazo.cooper.infrastructure.network.http.WebClient", true, com.norsazo.cooper.infrastructure.network.http.WebClient.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The qualifier prefix selects the executor bound under the Threading.Network annotation, not
    // an unqualified Executor.
    executor = (Binding<Executor>) linker.requestBinding("@com.norsazo.cooper.base.Threading$Network()/java.util.concurrent.Executor", com.norsazo.cooper.infrastructure.network.http.WebClient.class, getClass().getClassLoader());
    httpClientFactory = (Binding<Provider<AndroidHttpClient>>) linker.requestBinding("javax.inject.Provider<android.net.http.AndroidHttpClient>", com.norsazo.cooper.infrastructure.network.http.WebClient.class, getClass().getClassLoader());
    jsonClient = (Binding<JsonClient>) linker.requestBinding("com.norsazo.cooper.infrastructure.JsonClient", com.norsazo.cooper.infrastructure.network.http.WebClient.class, getClass().getClassLoader());
    cookieJar = (Binding<CookieJar>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.CookieJar", com.norsazo.cooper.infrastructure.network.http.WebClient.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(executor);
    getBindings.add(httpClientFactory);
    getBindings.add(jsonClient);
    getBindings.add(cookieJar);
  }

  @Override
  public com.norsazo.cooper.infrastructure.network.http.WebClient get() {
    // Each call constructs a new instance; the singleton flag given to super governs whether the
    // graph reuses it.
    return new com.norsazo.cooper.infrastructure.network.http.WebClient(executor.get(), httpClientFactory.get(), jsonClient.get(), cookieJar.get());
  }

}
