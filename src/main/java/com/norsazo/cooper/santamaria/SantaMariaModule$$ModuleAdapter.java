/*
 * Registers Dagger bindings for the SantaMaria account services with the object graph, one binding
 * object for each @Provides method of SantaMariaModule. getBindings contributes each binding under
 * a key that joins the qualifier annotation and the type, so the two AccountController bindings
 * differ only by their Newsletter or Scrapbook prefix. Bindings with parameters first resolve the
 * keys they need in attach, then report them in getDependencies for graph checks, and call the
 * module method with the resolved values in get. The chain runs Endpoint and RequestInterceptor
 * into RestAdapter, RestAdapter into both AccountControllers, and both AccountControllers into
 * AccountControllerFactory.
 */
package com.norsazo.cooper.santamaria;

import android.content.SharedPreferences;

import com.norsazo.cooper.account.AccountController;
import com.norsazo.cooper.account.AccountControllerFactory;
import com.norsazo.cooper.base.Analytics;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public final class SantaMariaModule$$ModuleAdapter extends ModuleAdapter<SantaMariaModule> {
  /**
   * Empty because the module declares no injects entries; it only supplies bindings that other
   * modules use.
   */
  private static final String[] INJECTS = {

  };
  private static final Class<?>[] STATIC_INJECTIONS = {

  };
  private static final Class<?>[] INCLUDES = {

  };

  public SantaMariaModule$$ModuleAdapter() {
    // The arguments pass the module class, the empty injects, static-injection and includes
    // arrays, then overrides = false, complete = false and library = true, matching the
    // @dagger.Module attributes on SantaMariaModule.
    super(SantaMariaModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public void getBindings(BindingsGroup map, SantaMariaModule module) {
    // Each key must match character for character the key that consumers request in their attach
    // methods, or linking fails to find the binding.
    map.contributeProvidesBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMaria()/retrofit.Endpoint", new ProvideAccountEndpointProvidesAdapter(module));
    map.contributeProvidesBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMaria()/retrofit.RequestInterceptor", new ProvideRequestInterceptorProvidesAdapter(module));
    map.contributeProvidesBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMaria()/retrofit.RestAdapter", new ProvideRestAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$Newsletter()/com.norsazo.cooper.account.AccountController", new ProvideAccountControllerProvidesAdapter(module));
    map.contributeProvidesBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$Scrapbook()/android.content.SharedPreferences", new ProvideScrapbookCredentialPreferencesProvidesAdapter(module));
    map.contributeProvidesBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMariaLanguage()/java.lang.String", new ProvideSantaMariaLanguageProvidesAdapter(module));
    map.contributeProvidesBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMariaSiteCode()/java.lang.String", new ProvideSiteCodeProvidesAdapter(module));
    map.contributeProvidesBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$Scrapbook()/com.norsazo.cooper.account.AccountController", new ProvideAccountControllerProvidesAdapter2(module));
    // Unqualified key, so any plain AccountControllerFactory injection in the graph resolves here.
    map.contributeProvidesBinding("com.norsazo.cooper.account.AccountControllerFactory", new ProvideAccountControllerRepositoryProvidesAdapter(module));
  }

  /**
   * Binding with no dependencies, so it needs no attach or getDependencies override and get calls
   * the module directly.
   */
  public static final class ProvideAccountEndpointProvidesAdapter extends ProvidesBinding<Endpoint> {
    private final SantaMariaModule module;

    public ProvideAccountEndpointProvidesAdapter(SantaMariaModule module) {
      // The second argument marks the binding as a singleton, matching @Singleton on
      // provideAccountEndpoint; the last two name the providing module and method.
      super("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMaria()/retrofit.Endpoint", true, "com.norsazo.cooper.santamaria.SantaMariaModule", "provideAccountEndpoint");
      this.module = module;
      // Flags the binding as coming from a library module, in line with library = true on the
      // module, so it is not treated as an error when nothing in the graph uses it.
      setLibrary(true);
    }


    @Override
    public Endpoint get() {
      return module.provideAccountEndpoint();
    }
  }

  public static final class ProvideRequestInterceptorProvidesAdapter extends ProvidesBinding<RequestInterceptor> {
    private final SantaMariaModule module;

    public ProvideRequestInterceptorProvidesAdapter(SantaMariaModule module) {
      super("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMaria()/retrofit.RequestInterceptor", true, "com.norsazo.cooper.santamaria.SantaMariaModule", "provideRequestInterceptor");
      this.module = module;
      setLibrary(true);
    }


    @Override
    public RequestInterceptor get() {
      return module.provideRequestInterceptor();
    }
  }

  public static final class ProvideRestAdapterProvidesAdapter extends ProvidesBinding<RestAdapter> {
    private final SantaMariaModule module;
    /**
     * Null until attach runs; get relies on attach having been called first by the linker.
     */
    private Binding<Endpoint> endpoint;
    private Binding<RequestInterceptor> requestInterceptor;

    public ProvideRestAdapterProvidesAdapter(SantaMariaModule module) {
      super("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMaria()/retrofit.RestAdapter", true, "com.norsazo.cooper.santamaria.SantaMariaModule", "provideRestAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The RestAdapter depends on the Endpoint and RequestInterceptor bindings registered above
      // under the same SantaMaria-qualified keys.
      endpoint = (Binding<Endpoint>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMaria()/retrofit.Endpoint", SantaMariaModule.class, getClass().getClassLoader());
      requestInterceptor = (Binding<RequestInterceptor>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMaria()/retrofit.RequestInterceptor", SantaMariaModule.class, getClass().getClassLoader());
    }

    /**
     * Reporting both bindings here lets the graph check them and detect missing or cyclic
     * dependencies before get is ever called.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(endpoint);
      getBindings.add(requestInterceptor);
    }

    @Override
    public RestAdapter get() {
      // The arguments follow the parameter order of provideRestAdapter, endpoint first, then
      // interceptor.
      return module.provideRestAdapter(endpoint.get(), requestInterceptor.get());
    }
  }

  public static final class ProvideAccountControllerProvidesAdapter extends ProvidesBinding<AccountController> {
    private final SantaMariaModule module;
    private Binding<RestAdapter> restAdapter;
    private Binding<String> siteCode;
    private Binding<Analytics> analytics;

    public ProvideAccountControllerProvidesAdapter(SantaMariaModule module) {
      // Newsletter variant, backed by the three-argument provideAccountController overload; the
      // method name string is the same as in the Scrapbook variant because the module overloads
      // it.
      super("@com.norsazo.cooper.santamaria.SantaMariaModule$Newsletter()/com.norsazo.cooper.account.AccountController", true, "com.norsazo.cooper.santamaria.SantaMariaModule", "provideAccountController");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      restAdapter = (Binding<RestAdapter>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMaria()/retrofit.RestAdapter", SantaMariaModule.class, getClass().getClassLoader());
      siteCode = (Binding<String>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMariaSiteCode()/java.lang.String", SantaMariaModule.class, getClass().getClassLoader());
      // Analytics is requested under its plain type key, so it must be bound by some other module
      // in the graph, since this module is declared incomplete.
      analytics = (Binding<Analytics>) linker.requestBinding("com.norsazo.cooper.base.Analytics", SantaMariaModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(restAdapter);
      getBindings.add(siteCode);
      getBindings.add(analytics);
    }

    @Override
    public AccountController get() {
      return module.provideAccountController(restAdapter.get(), siteCode.get(), analytics.get());
    }
  }

  public static final class ProvideScrapbookCredentialPreferencesProvidesAdapter extends ProvidesBinding<SharedPreferences> {
    private final SantaMariaModule module;

    public ProvideScrapbookCredentialPreferencesProvidesAdapter(SantaMariaModule module) {
      // Singleton flag is false, because provideScrapbookCredentialPreferences has no @Singleton,
      // so each get calls the module method again.
      super("@com.norsazo.cooper.santamaria.SantaMariaModule$Scrapbook()/android.content.SharedPreferences", false, "com.norsazo.cooper.santamaria.SantaMariaModule", "provideScrapbookCredentialPreferences");
      this.module = module;
      setLibrary(true);
    }


    @Override
    public SharedPreferences get() {
      return module.provideScrapbookCredentialPreferences();
    }
  }

  public static final class ProvideSantaMariaLanguageProvidesAdapter extends ProvidesBinding<String> {
    private final SantaMariaModule module;

    public ProvideSantaMariaLanguageProvidesAdapter(SantaMariaModule module) {
      // Not a singleton, so each get re-reads the current locale through
      // provideSantaMariaLanguage.
      super("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMariaLanguage()/java.lang.String", false, "com.norsazo.cooper.santamaria.SantaMariaModule", "provideSantaMariaLanguage");
      this.module = module;
      setLibrary(true);
    }


    @Override
    public String get() {
      return module.provideSantaMariaLanguage();
    }
  }

  public static final class ProvideSiteCodeProvidesAdapter extends ProvidesBinding<String> {
    private final SantaMariaModule module;

    public ProvideSiteCodeProvidesAdapter(SantaMariaModule module) {
      // Also not a singleton; each get reads the site-code string resource again.
      super("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMariaSiteCode()/java.lang.String", false, "com.norsazo.cooper.santamaria.SantaMariaModule", "provideSiteCode");
      this.module = module;
      setLibrary(true);
    }


    @Override
    public String get() {
      return module.provideSiteCode();
    }
  }

  /**
   * Scrapbook variant, backed by the five-argument provideAccountController overload, which also
   * takes credential preferences and a language provider.
   */
  public static final class ProvideAccountControllerProvidesAdapter2 extends ProvidesBinding<AccountController> {
    private final SantaMariaModule module;
    private Binding<RestAdapter> restAdapter;
    private Binding<SharedPreferences> credentialPreferences;
    private Binding<Provider<String>> languageProvider;
    private Binding<String> siteCode;
    private Binding<Analytics> analytics;

    public ProvideAccountControllerProvidesAdapter2(SantaMariaModule module) {
      super("@com.norsazo.cooper.santamaria.SantaMariaModule$Scrapbook()/com.norsazo.cooper.account.AccountController", true, "com.norsazo.cooper.santamaria.SantaMariaModule", "provideAccountController");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      restAdapter = (Binding<RestAdapter>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMaria()/retrofit.RestAdapter", SantaMariaModule.class, getClass().getClassLoader());
      credentialPreferences = (Binding<SharedPreferences>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$Scrapbook()/android.content.SharedPreferences", SantaMariaModule.class, getClass().getClassLoader());
      // Requests Provider<String> rather than String, so the controller receives a provider and
      // can fetch the language later; because the language binding is not a singleton, each call
      // on that provider runs provideSantaMariaLanguage afresh.
      languageProvider = (Binding<Provider<String>>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMariaLanguage()/javax.inject.Provider<java.lang.String>", SantaMariaModule.class, getClass().getClassLoader());
      siteCode = (Binding<String>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMariaSiteCode()/java.lang.String", SantaMariaModule.class, getClass().getClassLoader());
      analytics = (Binding<Analytics>) linker.requestBinding("com.norsazo.cooper.base.Analytics", SantaMariaModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(restAdapter);
      getBindings.add(credentialPreferences);
      getBindings.add(languageProvider);
      getBindings.add(siteCode);
      getBindings.add(analytics);
    }

    @Override
    public AccountController get() {
      // Arguments are passed in the overload's parameter order: rest adapter, preferences,
      // language provider, site code, analytics.
      return module.provideAccountController(restAdapter.get(), credentialPreferences.get(), languageProvider.get(), siteCode.get(), analytics.get());
    }
  }

  /**
   * Top of the chain: resolving this binding pulls in both AccountControllers and, through them,
   * the shared singleton RestAdapter.
   */
  public static final class ProvideAccountControllerRepositoryProvidesAdapter extends ProvidesBinding<AccountControllerFactory> {
    private final SantaMariaModule module;
    private Binding<AccountController> newsletterAccountController;
    private Binding<AccountController> scrapbookAccountController;

    public ProvideAccountControllerRepositoryProvidesAdapter(SantaMariaModule module) {
      super("com.norsazo.cooper.account.AccountControllerFactory", true, "com.norsazo.cooper.santamaria.SantaMariaModule", "provideAccountControllerRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      newsletterAccountController = (Binding<AccountController>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$Newsletter()/com.norsazo.cooper.account.AccountController", SantaMariaModule.class, getClass().getClassLoader());
      // Both controllers are requested by their qualified keys; a missing qualifier would resolve
      // to no binding, since no unqualified AccountController is contributed here.
      scrapbookAccountController = (Binding<AccountController>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$Scrapbook()/com.norsazo.cooper.account.AccountController", SantaMariaModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(newsletterAccountController);
      getBindings.add(scrapbookAccountController);
    }

    @Override
    public AccountControllerFactory get() {
      // Newsletter controller first, then Scrapbook, as provideAccountControllerRepository
      // declares them.
      return module.provideAccountControllerRepository(newsletterAccountController.get(), scrapbookAccountController.get());
    }
  }
}
