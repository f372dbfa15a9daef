/*
 * Provides the SantaMaria REST stack and the account controllers built on it, all read from the
 * application Context given to the constructor. A fixed Endpoint and a header-adding
 * RequestInterceptor feed one singleton RestAdapter, which both the Newsletter and the Scrapbook
 * AccountController share along with the site code and Analytics. The Scrapbook controller also
 * receives private SharedPreferences and a language provider, and both controllers are then
 * combined into an AccountControllerFactory. The qualifier annotations declared here keep the
 * String, AccountController and other same-typed bindings apart.
 */
package com.norsazo.cooper.santamaria;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsazo.cooper.R;
import com.norsazo.cooper.account.AccountController;
import com.norsazo.cooper.account.AccountControllerFactory;
import com.norsazo.cooper.account.AccountType;
import com.norsazo.cooper.base.Analytics;

import dagger.Provides;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

import javax.inject.Provider;
import javax.inject.Qualifier;
import javax.inject.Singleton;

import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * complete = false allows Analytics to come from another module; library = true allows bindings
 * here to go unused.
 */
@dagger.Module(
        complete = false,
        library = true
)
public class SantaMariaModule {

    /**
     * Equals 50 × 1024 × 1024 bytes, that is 50 MiB.
     */
    private static final int DISK_CACHE_SIZE = 52428800;

    private static final String TAG = SantaMariaModule.class.getSimpleName();

    final Context appContext;

    /**
     * Runtime-retained qualifier; Dagger puts it into the binding key, as in
     * "@...SantaMariaModule$SantaMaria()/retrofit.Endpoint".
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Qualifier
    public @interface SantaMaria {
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Qualifier
    public @interface SantaMariaSiteCode {
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Qualifier
    public @interface SantaMariaLanguage {
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Qualifier
    public @interface Scrapbook {
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Qualifier
    public @interface Newsletter {
    }

    public SantaMariaModule(Context appContext) {
        this.appContext = appContext;
    }

    @Provides
    @Singleton
    @SantaMaria
    Endpoint provideAccountEndpoint() {
        // Trim removes any surrounding whitespace in the base URL resource; the endpoint is fixed,
        // so it stays the same for the life of the singleton.
        return Endpoints.newFixedEndpoint(appContext.getString(R.string.santaMariaBaseUrl).trim());
    }

    @Provides
    @Singleton
    @SantaMaria
    RequestInterceptor provideRequestInterceptor() {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // The key is read from resources inside intercept, so it is fetched on every
                // request rather than once when the interceptor is created.
                request.addHeader("X-API-Key", appContext.getString(R.string.santaMariaApiKey));
            }
        };
    }

    @Provides
    @Singleton
    @SantaMaria
    RestAdapter provideRestAdapter(@SantaMaria Endpoint endpoint,
                                   @SantaMaria RequestInterceptor requestInterceptor) {
        // Only endpoint and interceptor are configured; everything else uses Retrofit's builder
        // defaults.
        return new RestAdapter.Builder().setEndpoint(endpoint).setRequestInterceptor(requestInterceptor).build();
    }

    @Provides
    @SantaMariaSiteCode
    String provideSiteCode() {
        return appContext.getString(R.string.santaMariaSiteCode);
    }

    @Provides
    @SantaMariaLanguage
    String provideSantaMariaLanguage() {
        // Takes only the language part of the current configuration locale, e.g. "de" for German
        // (Germany).
        String language = appContext.getResources().getConfiguration().locale.getLanguage();
        List<String> supportedLocales = Arrays.asList(appContext.getResources().getStringArray(R.array.santaMariaLanguages));
        // Exact string match against the resource array, so a locale such as "de" matches only an
        // entry spelled "de".
        if (supportedLocales.contains(language)) {
            return language;
        } else {
            // Falls back to the first array entry; for example, with entries "en" and "de" and a
            // device in "fr", this returns "en". An empty array would throw
            // IndexOutOfBoundsException here.
            return supportedLocales.get(0);
        }
    }

    @Provides
    @Singleton
    @Newsletter
    AccountController provideAccountController(@SantaMaria RestAdapter restAdapter,
                                               @SantaMariaSiteCode String siteCode, Analytics analytics) {
        // Newsletter controller gets no credential preferences or language provider, unlike the
        // Scrapbook one.
        return new SantaMariaAccountController(AccountType.NEWSLETTER, restAdapter, siteCode, analytics);
    }

    @Provides
    @Singleton
    @Scrapbook
    AccountController provideAccountController(@SantaMaria RestAdapter restAdapter,
                                               @Scrapbook SharedPreferences credentialPreferences,
                                               @SantaMariaLanguage Provider<String> languageProvider,
                                               @SantaMariaSiteCode String siteCode, Analytics analytics) {
        SantaMariaAccountController accountController =
                new SantaMariaAccountController(AccountType.SCRAPBOOK, restAdapter, siteCode, analytics);
        // These setters run right after construction, before the singleton is handed to any
        // consumer.
        accountController.setCredentialPreferences(credentialPreferences);
        accountController.setAcceptLanguageProvider(languageProvider);
        return accountController;
    }

    @Provides
    @Scrapbook
    SharedPreferences provideScrapbookCredentialPreferences() {
        // Android returns the same preferences object for the same name within a process, so the
        // missing @Singleton still yields one shared store.
        return appContext.getSharedPreferences("SantaMariaScrapbookCredentialPreferences",
                Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    AccountControllerFactory provideAccountControllerRepository(@Newsletter AccountController newsletterAccountController,
                                                                @Scrapbook AccountController scrapbookAccountController) {
        // Constructor order matters: newsletter controller first, scrapbook second.
        return new SantaMariaAccountControllerFactory(newsletterAccountController, scrapbookAccountController);
    }

}
