/*
 * Registers the eight provider methods of CommerceModule with a Dagger object graph, each under a
 * string key built from the optional qualifier annotation, a slash and the type name. Each nested
 * ProvidesBinding holds the module instance. Adapters with dependencies resolve them by key in
 * attach, report them in getDependencies for graph validation, and in get fetch each one before
 * calling the matching module method. The bindings chain together: the CommerceDomain string feeds
 * the Account Endpoint, the cookie handler feeds the OkHttpClient, then the Client, then the
 * RestAdapter, then AccountController, and finally OnlineBasketController.
 */
package com.norsazo.cooper.commerce;

import android.content.SharedPreferences;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.commerce.account.AccountController;
import com.norsazo.cooper.infrastructure.network.CookieJar;
import com.norsazo.product.ProductRepository;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.client.Client;

/**
 * Dagger adapter that registers the provider methods of {@link CommerceModule} as bindings.
 */
@SuppressWarnings("restriction")
public final class CommerceModule$$ModuleAdapter extends ModuleAdapter<CommerceModule> {
  /**
   * The module declares no entry-point types, no static injections and no included modules, so all
   * three arrays are empty.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public CommerceModule$$ModuleAdapter() {
    super(CommerceModule.class,
        INJECTS,
        STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        false /*complete*/,
        true /*library*/);
  }

  @Override
  public void getBindings(BindingsGroup map, CommerceModule module) {
    // Keys must match the requestBinding strings below exactly, including the qualifier text, or
    // the linker cannot resolve a dependency.
    map.contributeProvidesBinding("@javax.inject.Named(value=CommerceDomain)/java.lang.String", new ProvideCommerceDomainProvidesAdapter(module));
    // The Account qualifier appears with empty parentheses because it has no members, giving keys
    // distinct from an unqualified Endpoint, OkHttpClient, Client, RestAdapter or
    // SharedPreferences.
    map.contributeProvidesBinding("@com.norsazo.cooper.commerce.CommerceModule$Account()/retrofit.Endpoint", new ProvideAccountEndpointProvidesAdapter(module));
    map.contributeProvidesBinding("@com.norsazo.cooper.commerce.CommerceModule$Account()/com.squareup.okhttp.OkHttpClient", new ProvideOkHttpClientProvidesAdapter(module));
    map.contributeProvidesBinding("@com.norsazo.cooper.commerce.CommerceModule$Account()/retrofit.client.Client", new ProvideClientProvidesAdapter(module));
    map.contributeProvidesBinding("@com.norsazo.cooper.commerce.CommerceModule$Account()/retrofit.RestAdapter", new ProvideAccountRestAdapterProvidesAdapter(module));
    // AccountController and OnlineBasketController carry no qualifier, so anything in the graph
    // asking for these plain types gets these bindings.
    map.contributeProvidesBinding("com.norsazo.cooper.commerce.account.AccountController", new ProvideAccountControllerProvidesAdapter(module));
    map.contributeProvidesBinding("com.norsazo.cooper.commerce.OnlineBasketController", new ProvideOnlineBasketControllerProvidesAdapter(module));
    map.contributeProvidesBinding("@com.norsazo.cooper.commerce.CommerceModule$Account()/android.content.SharedPreferences", new ProvideCommerceCredentialPreferencesProvidesAdapter(module));
  }

  /**
   * Has no dependencies, so it overrides neither attach nor getDependencies. The false flag leaves
   * it unscoped, so every request calls provideCommerceCredentialPreferences again.
   */
  public static final class ProvideCommerceCredentialPreferencesProvidesAdapter extends ProvidesBinding<SharedPreferences> {
    private final CommerceModule module;

    public ProvideCommerceCredentialPreferencesProvidesAdapter(CommerceModule module) {
      super("@com.norsazo.cooper.commerce.CommerceModule$Account()/android.content.SharedPreferences", 
          false,
          "com.norsazo.cooper.commerce.CommerceModule", "provideCommerceCredentialPreferences");
      this.module = module;
      // Marks the binding as library-owned, matching library=true on the module, so it is not
      // reported if nothing injects it.
      setLibrary(true);
    }

    @Override
    public SharedPreferences get() {
      return module.provideCommerceCredentialPreferences();
    }
  }

  public static final class ProvideOnlineBasketControllerProvidesAdapter extends ProvidesBinding<OnlineBasketController> {
    private final CommerceModule module;
    /**
     * These binding fields stay null until attach runs, so get must not be called before the
     * linker has attached this binding.
     */
    private Binding<AccountController> accountController;
    private Binding<LocalBasketRepository> localBasketRepository;
    private Binding<UriFactory> uriFactory;
    private Binding<RestAdapter> restAdapter;
    private Binding<CookieJar> cookieJar;
    private Binding<ProductRepository> productRepo;
    private Binding<ColourDataRepository> colourRepo;
    private Binding<SkuService> skuService;
    private Binding<Bus> bus;

    public ProvideOnlineBasketControllerProvidesAdapter(CommerceModule module) {
      super("com.norsazo.cooper.commerce.OnlineBasketController", 
          false,
          "com.norsazo.cooper.commerce.CommerceModule", "provideOnlineBasketController");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Each key here must equal the key under which some module contributes that type. The class
      // loader is passed so the linker can load classes for keys it does not already know.
      accountController = (Binding<AccountController>) linker.requestBinding("com.norsazo.cooper.commerce.account.AccountController", CommerceModule.class, getClass().getClassLoader());
      localBasketRepository = (Binding<LocalBasketRepository>) linker.requestBinding("com.norsazo.cooper.commerce.LocalBasketRepository", CommerceModule.class, getClass().getClassLoader());
      uriFactory = (Binding<UriFactory>) linker.requestBinding("com.norsazo.cooper.commerce.UriFactory", CommerceModule.class, getClass().getClassLoader());
      // Requests the Account-qualified RestAdapter, so the basket controller shares the account
      // server's adapter instead of any unqualified one.
      restAdapter = (Binding<RestAdapter>) linker.requestBinding("@com.norsazo.cooper.commerce.CommerceModule$Account()/retrofit.RestAdapter", CommerceModule.class, getClass().getClassLoader());
      cookieJar = (Binding<CookieJar>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.CookieJar", CommerceModule.class, getClass().getClassLoader());
      productRepo = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", CommerceModule.class, getClass().getClassLoader());
      colourRepo = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", CommerceModule.class, getClass().getClassLoader());
      skuService = (Binding<SkuService>) linker.requestBinding("com.norsazo.cooper.commerce.SkuService", CommerceModule.class, getClass().getClassLoader());
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", CommerceModule.class, getClass().getClassLoader());
    }

    /**
     * Adds all nine requested bindings so graph validation can detect unbound keys and cycles
     * before get is first called; injectMembersBindings stays untouched because nothing is
     * field-injected here.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(accountController);
      getBindings.add(localBasketRepository);
      getBindings.add(uriFactory);
      getBindings.add(restAdapter);
      getBindings.add(cookieJar);
      getBindings.add(productRepo);
      getBindings.add(colourRepo);
      getBindings.add(skuService);
      getBindings.add(bus);
    }

    @Override
    public OnlineBasketController get() {
      // The argument order must match the parameter order of provideOnlineBasketController,
      // because several parameters would be silently swapped if two of the same type were ever
      // listed.
      return module.provideOnlineBasketController(accountController.get(), localBasketRepository.get(), uriFactory.get(), restAdapter.get(), cookieJar.get(), productRepo.get(), colourRepo.get(), skuService.get(), bus.get());
    }
  }

  public static final class ProvideAccountControllerProvidesAdapter extends ProvidesBinding<AccountController> {
    private final CommerceModule module;
    private Binding<RestAdapter> restAdapter;
    private Binding<UriFactory> uriFactory;
    private Binding<SharedPreferences> credentialPreferences;

    public ProvideAccountControllerProvidesAdapter(CommerceModule module) {
      super("com.norsazo.cooper.commerce.account.AccountController", 
          true,
          "com.norsazo.cooper.commerce.CommerceModule", "provideAccountController");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      restAdapter = (Binding<RestAdapter>) linker.requestBinding("@com.norsazo.cooper.commerce.CommerceModule$Account()/retrofit.RestAdapter", CommerceModule.class, getClass().getClassLoader());
      uriFactory = (Binding<UriFactory>) linker.requestBinding("com.norsazo.cooper.commerce.UriFactory", CommerceModule.class, getClass().getClassLoader());
      // The credential preferences are requested under the Account qualifier, so they come from
      // provideCommerceCredentialPreferences rather than any plain SharedPreferences binding.
      credentialPreferences = (Binding<SharedPreferences>) linker.requestBinding("@com.norsazo.cooper.commerce.CommerceModule$Account()/android.content.SharedPreferences", CommerceModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(restAdapter);
      getBindings.add(uriFactory);
      getBindings.add(credentialPreferences);
    }

    @Override
    public AccountController get() {
      return module.provideAccountController(restAdapter.get(), uriFactory.get(), credentialPreferences.get());
    }
  }

  /**
   * This single RestAdapter is requested both by AccountController and by OnlineBasketController.
   * Because the binding is singleton, both receive the same instance.
   */
  public static final class ProvideAccountRestAdapterProvidesAdapter extends ProvidesBinding<RestAdapter> {
    private final CommerceModule module;
    private Binding<Client> client;
    private Binding<Endpoint> endpoint;

    public ProvideAccountRestAdapterProvidesAdapter(CommerceModule module) {
      super("@com.norsazo.cooper.commerce.CommerceModule$Account()/retrofit.RestAdapter", 
          true,
          "com.norsazo.cooper.commerce.CommerceModule", "provideAccountRestAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // The client and endpoint are both Account-qualified, tying this adapter to the OkHttp
      // client with the WebKit cookie handler and to the https endpoint built from the commerce
      // domain.
      client = (Binding<Client>) linker.requestBinding("@com.norsazo.cooper.commerce.CommerceModule$Account()/retrofit.client.Client", CommerceModule.class, getClass().getClassLoader());
      endpoint = (Binding<Endpoint>) linker.requestBinding("@com.norsazo.cooper.commerce.CommerceModule$Account()/retrofit.Endpoint", CommerceModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(client);
      getBindings.add(endpoint);
    }

    @Override
    public RestAdapter get() {
      return module.provideAccountRestAdapter(client.get(), endpoint.get());
    }
  }

  /**
   * Wraps the Account OkHttpClient as a Retrofit Client. Because both bindings are singleton,
   * repeated requests return one wrapper around one OkHttpClient.
   */
  public static final class ProvideClientProvidesAdapter extends ProvidesBinding<Client> {
    private final CommerceModule module;
    private Binding<OkHttpClient> client;

    public ProvideClientProvidesAdapter(CommerceModule module) {
      super("@com.norsazo.cooper.commerce.CommerceModule$Account()/retrofit.client.Client", 
          true,
          "com.norsazo.cooper.commerce.CommerceModule", "provideClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      client = (Binding<OkHttpClient>) linker.requestBinding("@com.norsazo.cooper.commerce.CommerceModule$Account()/com.squareup.okhttp.OkHttpClient", CommerceModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(client);
    }

    @Override
    public Client get() {
      return module.provideClient(client.get());
    }
  }

  /**
   * Its only dependency, WebKitCookieHandler, is not bound by this module, so another part of the
   * graph must supply it, as complete=false allows.
   */
  public static final class ProvideOkHttpClientProvidesAdapter extends ProvidesBinding<OkHttpClient> {
    private final CommerceModule module;
    private Binding<WebKitCookieHandler> cookieHandler;

    public ProvideOkHttpClientProvidesAdapter(CommerceModule module) {
      super("@com.norsazo.cooper.commerce.CommerceModule$Account()/com.squareup.okhttp.OkHttpClient", 
          true,
          "com.norsazo.cooper.commerce.CommerceModule", "provideOkHttpClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      cookieHandler = (Binding<WebKitCookieHandler>) linker.requestBinding("com.norsazo.cooper.commerce.WebKitCookieHandler", CommerceModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(cookieHandler);
    }

    @Override
    public OkHttpClient get() {
      // Because the binding is singleton, provideOkHttpClient runs only once, so only one cookie
      // handler is ever installed.
      return module.provideOkHttpClient(cookieHandler.get());
    }
  }

  /**
   * Requests the domain by its Named key, the same string the domain adapter is contributed under
   * in getBindings.
   */
  public static final class ProvideAccountEndpointProvidesAdapter extends ProvidesBinding<Endpoint> {
    private final CommerceModule module;
    private Binding<String> commerceDomain;

    public ProvideAccountEndpointProvidesAdapter(CommerceModule module) {
      super("@com.norsazo.cooper.commerce.CommerceModule$Account()/retrofit.Endpoint", 
          true,
          "com.norsazo.cooper.commerce.CommerceModule", "provideAccountEndpoint");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      commerceDomain = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=CommerceDomain)/java.lang.String", CommerceModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(commerceDomain);
    }

    @Override
    public Endpoint get() {
      // The endpoint is singleton while the domain binding is not, so the domain is read from
      // resources only when the endpoint is first built.
      return module.provideAccountEndpoint(commerceDomain.get());
    }
  }

  /**
   * Unscoped and dependency-free, so each get reads and trims the resource string again.
   */
  public static final class ProvideCommerceDomainProvidesAdapter extends ProvidesBinding<String> {
    private final CommerceModule module;

    public ProvideCommerceDomainProvidesAdapter(CommerceModule module) {
      super("@javax.inject.Named(value=CommerceDomain)/java.lang.String", 
          false,
          "com.norsazo.cooper.commerce.CommerceModule", "provideCommerceDomain");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public String get() {
      return module.provideCommerceDomain();
    }
  }
}
