/*
 * Supplies the commerce graph from an application Context, which serves as the source of the
 * domain string resource, the HTTP cache directory and the private preferences. Objects for the
 * account server are tagged with the Account qualifier: an https endpoint from the domain, an
 * OkHttp client with a disk cache and cookie handler, a Retrofit client and adapter, and
 * credential preferences. Account and basket controllers are built on top of those.
 */
package com.norsazo.cooper.commerce;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.commerce.account.AccountController;
import com.norsazo.cooper.commerce.account.DDCAccountController;
import com.norsazo.cooper.infrastructure.network.CookieJar;
import com.norsazo.product.ProductRepository;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import dagger.Provides;

import java.io.File;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Named;
import javax.inject.Qualifier;
import javax.inject.Singleton;

import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;

/**
 * Dependency injection module for commerce package.
 *
 * @see Account Account
 */
@dagger.Module(complete = false, library = true)
public class CommerceModule {
  private static final String TAG = CommerceModule.class.getSimpleName();

  /**
   * 50 * 1024 * 1024 = 52,428,800 bytes, the upper bound passed to the OkHttp disk cache.
   */
  private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;
  final Context appContext;

  public CommerceModule(Context appContext) {
    this.appContext = appContext;
  }

  /**
   * Commerce domain name provider.
   *
   * @return domain name
   */
  @javax.inject.Named("CommerceDomain")
  @Provides
  String provideCommerceDomain() {
    // Trimming drops surrounding whitespace or newlines in the resource value, which would
    // otherwise end up inside the URL authority.
    return appContext.getString(R.string.commerceDomain).trim();
  }

  /**
   * Account endpoint provider
   *
   * @param domain commerce domain name
   * @return account endpoint
   */
  @Provides
  @Singleton
  @Account
  Endpoint provideAccountEndpoint(@javax.inject.Named("CommerceDomain") String domain) {
    Uri uri = new Uri.Builder().scheme("https").encodedAuthority(domain).build();
    return Endpoints.newFixedEndpoint(uri.toString());
  }

  /**
   * Each call builds a new client and a new Cache, both pointing at the same "http" directory
   * under the cache dir; the singleton scope on provideOkHttpClient keeps this to one call in the
   * graph.
   */
  static OkHttpClient createOkHttpClient(Context appContext) {
    OkHttpClient okHtppClient = new OkHttpClient();

    // Install an HTTP cache in the application cache directory.
    File cacheDir = new File(appContext.getCacheDir(), "http");
    Cache cache = new Cache(cacheDir, DISK_CACHE_SIZE);
    okHtppClient.setCache(cache);

    return okHtppClient;
  }

  @Provides
  @Singleton
  @Account
  OkHttpClient provideOkHttpClient(WebKitCookieHandler cookieHandler) {
    OkHttpClient okHttpClient = createOkHttpClient(appContext);
    // Installs the WebKit cookie handler so that cookies on account requests go through that
    // handler rather than being dropped.
    okHttpClient.setCookieHandler(cookieHandler);
    return okHttpClient;
  }

  @Provides
  @Singleton
  @Account
  Client provideClient(@Account OkHttpClient okHttpClient) {
    return new OkClient(okHttpClient);
  }

  @Account
  @Provides
  @Singleton
  RestAdapter provideAccountRestAdapter(@Account Client client, @Account Endpoint endpoint) {
    // No log level, converter or error handler is set, so the builder's defaults apply to every
    // account request.
    return new RestAdapter.Builder().setClient(client).setEndpoint(endpoint).build();
  }

  @Provides
  @Singleton
  AccountController provideAccountController(@Account RestAdapter restAdapter, UriFactory uriFactory, @Account SharedPreferences credentialPreferences) {
    // Singleton, so every consumer of AccountController shares one DDCAccountController and the
    // same credential preferences.
    return new DDCAccountController(restAdapter, uriFactory, credentialPreferences);
  }

  @Provides
  OnlineBasketController provideOnlineBasketController(AccountController accountController, LocalBasketRepository localBasketRepository, UriFactory uriFactory, @Account RestAdapter restAdapter, CookieJar cookieJar, ProductRepository productRepository, ColourDataRepository colourDataRepository, SkuService skuService, Bus bus) {
    return new DDCOnlineBasketController(accountController, localBasketRepository, uriFactory, restAdapter, cookieJar, productRepository, colourDataRepository, skuService, bus);
  }

  @Provides
  @Account
  SharedPreferences provideCommerceCredentialPreferences() {
    // MODE_PRIVATE limits the file to this app; the preferences file name must stay stable or
    // stored credentials will no longer be found.
    return appContext.getSharedPreferences("CommerceCredentialPreferences", Context.MODE_PRIVATE);
  }

  /**
   * Qualifier for use with account server.
   */
  @Qualifier
  @Documented
  @Retention(RetentionPolicy.RUNTIME)
  public @interface Account {
  }
}
