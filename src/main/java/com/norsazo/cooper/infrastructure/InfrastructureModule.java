/*
 * Dagger 1 module built with the Application. Every provider reads its settings from the app's
 * resources or system services at the moment of injection. Bindings marked @Singleton are created
 * once and shared. The rest make a new object for each injection point. Because complete is false,
 * the module relies on bindings it does not declare, such as WebClient and JsonFileAccess.
 * Misconfigured resources surface as exceptions when the dependent object is first injected.
 */
package com.norsazo.cooper.infrastructure;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.norsazo.base.ConfigurationLanguage;
import com.norsazo.base.FileSystemAccess;
import com.norsazo.base.JsonFileAccess;
import com.norsazo.base.ProductFiltersRepository;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.ConversionTracker;
import com.norsazo.cooper.InterfaceStyle;
import com.norsazo.cooper.R;
import com.norsazo.cooper.barcode.ProductBarcodeService;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.base.ProductFilters;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.conversion.FacebookConversionTracker;
import com.norsazo.cooper.conversion.InstallTrackerConversionTracker;
import com.norsazo.cooper.conversion.MATConversionTracker;
import com.norsazo.cooper.dataupdate.DataUpdateController;
import com.norsazo.cooper.dataupdate.DataVersionRepository;
import com.norsazo.cooper.dataupdate.Local;
import com.norsazo.cooper.dataupdate.WafaVersionLoader;
import com.norsazo.cooper.dataupdate.Web;
import com.norsazo.cooper.infrastructure.network.CookieJar;
import com.norsazo.cooper.infrastructure.network.SessionHandler;
import com.norsazo.cooper.infrastructure.network.SessionManager;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.cooper.infrastructure.ordertesters.PriceRepository;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsDB;
import com.norsazo.cooper.ordertesters.ShoppingBasket;
import com.norsazo.cooper.paintcalculator.PaintCalculator;
import com.norsazo.cooper.project.persistence.ProjectsDb;
import com.norsazo.cooper.project.persistence.SurfacesDb;
import com.norsazo.cooper.stockist.ProductRangeSpinnerAdapter;
import com.norsazo.cooper.stockist.StockistLocatorService;
import com.norsazo.cooper.stockist.StockistLocatorServiceDuluxUK;
import com.norsazo.cooper.video.VimeoVideoRepository;
import com.norsazo.product.ProductParser;
import com.norsazo.product.ProductRepository;
import com.squareup.otto.Bus;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the application-wide services that have no {@link javax.inject.Inject} constructor of
 * their own: Android system services, preferences, executors, the data stores and the data update
 * controllers. Settings come from the app's resources.
 */
@Module(complete = false, library = true)
public class InfrastructureModule {

    /**
     * Bundled data lives in this folder of the assets (and, once downloaded, of internal storage).
     */
    static final String DATA_FOLDER = "data/";

    /**
     * The version manifest of the bundled data, read by the local update controller.
     */
    static final String LOCAL_MANIFEST = "manifest.json";

    /**
     * Every provider draws on this Application, so everything provided is tied to the application
     * lifetime rather than to a screen.
     */
    private final Application app;

    public InfrastructureModule(Application app) {
        this.app = app;
    }

    /**
     * The Application itself, not an Activity. Code that starts activities with it has to add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    @Provides Context provideContext() {
        return app;
    }

    /**
     * A single bus for the whole app, built on the main-thread executor below.
     */
    @Provides @Singleton MainThreadBus provideMainThreadBus(@Threading.MainThread Executor mainThreadExecutor) {
        return new MainThreadBus(mainThreadExecutor);
    }

    /**
     * The same instance as the MainThreadBus, so that events posted by the update controllers
     * reach the screens that subscribe on the Bus.
     */
    @Provides Bus provideBus(MainThreadBus bus) {
        return bus;
    }

    /**
     * Handler.post always queues the command on the main looper. It runs later, even when execute
     * is called on the main thread, never inline.
     */
    @Provides @Singleton @Threading.MainThread Executor provideMainThreadExecutor() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Executor() {
            @Override public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    /**
     * Threads are created on demand and idle ones are reused. The pool has no upper bound, so many
     * concurrent network tasks mean as many threads.
     */
    @Provides @Singleton @Threading.Network Executor provideNetworkExecutor() {
        return Executors.newCachedThreadPool();
    }

    /**
     * Not marked singleton, but GoogleAnalytics.getInstance returns one shared instance for the
     * process.
     */
    @Provides GoogleAnalytics provideGoogleAnalytics() {
        return GoogleAnalytics.getInstance(app);
    }

    /**
     * Analytics gets the preference key name from resources, not its current value, together with
     * the default preferences.
     */
    @Provides @Singleton Analytics provideAnalytics(GoogleAnalytics googleAnalytics, SharedPreferences prefs) {
        return new Analytics(googleAnalytics, app.getString(R.string.pref_key_share_usage_stats), prefs);
    }

    @Provides SharedPreferences provideDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Provides @Named("Default") SharedPreferences provideNamedDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * A separate private file, so data version records are kept apart from user settings in the
     * default preferences.
     */
    @Provides @Named("DataVersions") SharedPreferences provideDataVersionPreferences() {
        return app.getSharedPreferences("DataVersions", Context.MODE_PRIVATE);
    }

    @Provides AssetManager provideAssetManager() {
        return app.getAssets();
    }

    @Provides Resources provideResources() {
        return app.getResources();
    }

    @Provides PackageInfo providePackageInfo() {
        // Flag 0 asks for the basic package info only. The checked exception is rethrown
        // unchecked, so a failure aborts the injection.
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Provides LocationManager provideLocationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A new Geocoder for each injection.
     */
    @Provides Geocoder provideGeocoder() {
        return new Geocoder(app);
    }

    @Provides @Named("PackageName") String providePackageName() {
        return app.getPackageName();
    }

    /**
     * The platform returns null here when shared external storage is unavailable, so consumers
     * must handle null.
     */
    @Provides @Named("ExternalCacheDir") File provideExternalCacheDir() {
        return app.getExternalCacheDir();
    }

    /**
     * getDatabasePath only builds the path; the file may not exist. provideConversionTrackers uses
     * it for exactly that existence test.
     */
    @Provides @Named("LegacySavedItemsDatabase") File provideLegacySavedItemsDatabase() {
        return app.getDatabasePath("SavedItems.db");
    }

    @Provides @Named("productCodeMap") ImmutableMap<String, String> provideProductCodeMap() {
        return ImmutableMap.of();
    }

    @Provides @Named("BarcodeServiceURLTemplate") String provideBarcodeServiceURLTemplate() {
        return app.getString(R.string.barcodeServiceURL);
    }

    /**
     * Barcodes are looked up on the server at R.string.barcodeServiceURL.
     */
    @Provides ProductBarcodeService provideProductBarcodeService(WebserviceProductBarcodeService service) {
        return service;
    }

    @Provides @Named("NewsFeedURL") URL provideNewsFeedURL() {
        try {
            // Parsed on every injection. A malformed newsFeedURL resource fails with
            // IllegalStateException at that point.
            return new URL(app.getString(R.string.newsFeedURL));
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Not a singleton: WebClient closes its client after each request.
     */
    @Provides AndroidHttpClient provideAndroidHttpClient() {
        return AndroidHttpClient.newInstance(app.getPackageName(), app);
    }

    /**
     * One jar for the app, so cookies persist across requests and sessions.
     */
    @Provides @Singleton CookieJar provideCookieJar() {
        return new CookieJar(app);
    }

    @Provides @Singleton SessionHandler provideSessionHandler(@Threading.MainThread Executor mainThreadExecutor, WebClient webClient) {
        // A singleton, so every consumer sees the same session. Requests go to the
        // serviceBaseDomain resource.
        return new SessionManager(app.getString(R.string.serviceBaseDomain), app, mainThreadExecutor, webClient);
    }

    @Provides FileSystemAccess provideFileSystemAccess() {
        // Reads bundled data from the assets folder named by DATA_FOLDER.
        return new AndroidAssetsAccessor(app, DATA_FOLDER);
    }

    /**
     * The device language when the data comes in it, else the first data language.
     */
    @Provides @ConfigurationLanguage String provideConfigurationLanguage() {
        // The dataLocalizations array must hold at least one entry, or get(0) throws. Entries must
        // be bare language codes, since getLanguage returns forms like "de". For example, with
        // ["en","de"] on a French device, "fr" is missing, so "en" is used.
        List<String> languages = Arrays.asList(app.getResources().getStringArray(R.array.dataLocalizations));
        String language = Locale.getDefault().getLanguage();
        return languages.contains(language) ? language : languages.get(0);
    }

    /**
     * The two filter repositories differ only in qualifier and data name. Provider re-runs
     * provideConfigurationLanguage on each get, so a singleton repository still follows later
     * locale changes.
     */
    @Provides @Singleton @ProductFilters.ProductWizard ProductFiltersRepository provideProductWizardFilters(
            JsonFileAccess json, @ConfigurationLanguage Provider<String> language) {
        return new JsonProductFilterRepository(json, language, "ProductFilters");
    }

    @Provides @Singleton @ProductFilters.SurfaceWizard ProductFiltersRepository provideSurfaceWizardFilters(
            JsonFileAccess json, @ConfigurationLanguage Provider<String> language) {
        return new JsonProductFilterRepository(json, language, "SurfaceWizard");
    }

    @Provides @Singleton ProductMappingRepository provideProductMappingRepository(JsonFileAccess json) {
        return new ProductMappingRepository(json, "ProductMapping");
    }

    @Provides @Singleton ProductRepository provideProductRepository(JsonFileAccess json, @ConfigurationLanguage Provider<String> language) {
        // One repository for the app, backed by its own ProductsDatabase helper.
        return new SQLiteProductRepository(new ProductsDatabase(app), json, language);
    }

    /**
     * The parser for the product data format that R.string.productDataFormat names.
     */
    @Provides ProductParser provideProductParser() {
        // equals is case-sensitive. Any value other than the two names checked, including an empty
        // one, gets the third parser.
        String format = app.getString(R.string.productDataFormat);
        if (format.equals("DuluxDDC")) {
            return new ProductParserDuluxDDC();
        } else if (format.equals("DecoWS")) {
            return new ProductParserDecoWS();
        }
        return new ProductParserDuluxUK();
    }

    @Provides @Web DataUpdateController provideWebDataUpdateController(ColourDataRepository colourRepo,
            ProductRepository productRepo, @ProductFilters.ProductWizard ProductFiltersRepository productFilters,
            @ProductFilters.SurfaceWizard ProductFiltersRepository surfaceFilters, DataVersionRepository versions,
            MainThreadBus bus, WebClient webClient, ProductParser parser, VimeoVideoRepository videos) {
        // Not a singleton: each injection builds a new controller. This one reads its manifest
        // from the wafaDataManifestURL resource.
        WafaVersionLoader loader = new WafaVersionLoader(dataLocalizations(),
                Uri.parse(app.getString(R.string.wafaDataManifestURL)), webClient);
        return new DataUpdateController(loader, colourRepo, productRepo, productFilters, surfaceFilters, versions,
                bus, webClient, parser, videos);
    }

    @Provides @Local DataUpdateController provideLocalDataUpdateController(ColourDataRepository colourRepo,
            ProductRepository productRepo, @ProductFilters.ProductWizard ProductFiltersRepository productFilters,
            @ProductFilters.SurfaceWizard ProductFiltersRepository surfaceFilters, DataVersionRepository versions,
            MainThreadBus bus, WebClient webClient, ProductParser parser, VimeoVideoRepository videos) {
        // The same wiring as the web controller, except that the loader gets the bundled manifest
        // name as a relative Uri instead of a web address.
        WafaVersionLoader loader = new WafaVersionLoader(dataLocalizations(), Uri.parse(LOCAL_MANIFEST), webClient);
        return new DataUpdateController(loader, colourRepo, productRepo, productFilters, surfaceFilters, versions,
                bus, webClient, parser, videos);
    }

    /**
     * The three trackers, with their settings from the app's resources.
     */
    @Provides(type = Provides.Type.SET_VALUES) Set<ConversionTracker> provideConversionTrackers(
            @Threading.Network Executor networkExecutor) {
        // SET_VALUES merges these trackers into the app's Set<ConversionTracker> with any other
        // contributions. HashSet gives no defined iteration order.
        Set<ConversionTracker> trackers = new HashSet<ConversionTracker>();
        trackers.add(new FacebookConversionTracker(app.getString(R.string.facebookAppId)));
        // The boolean is computed when the set is provided: true only if the legacy SavedItems.db
        // file exists at that moment.
        trackers.add(new MATConversionTracker(networkExecutor, provideLegacySavedItemsDatabase().exists(),
                app.getString(R.string.MATAdvertiserId), app.getString(R.string.MATConversionKey)));
        trackers.add(new InstallTrackerConversionTracker(app.getString(R.string.installTrackerAppKey)));
        return trackers;
    }

    /**
     * A new InterfaceStyle for each injection.
     */
    @Provides InterfaceStyle provideInterfaceStyle() {
        return InterfaceStyle.from(app);
    }

    @Provides @Singleton SavedItemsDB provideSavedItemsDB() {
        return new SavedItemsDB(app);
    }

    @Provides @Singleton SurfacesDb provideSurfacesDb() {
        return new SurfacesDb(app);
    }

    @Provides @Singleton ProjectsDb provideProjectsDb(SurfacesDb surfacesDb) {
        // Gets the singleton SurfacesDb, so projects and surfaces share one surfaces store.
        return new ProjectsDb(app, surfacesDb);
    }

    @Provides NumberFormat provideCurrencyFormat() {
        // Always UK currency whatever the device locale. For example, 2.5 formats as £2.50.
        return NumberFormat.getCurrencyInstance(Locale.UK);
    }

    /**
     * Each item of R.array.deliveryOptions is "code|name|capped".
     */
    @Provides @Singleton ShoppingBasket provideShoppingBasket(PriceRepository prices, NumberFormat currencyFormat,
            SharedPreferences prefs, ColourDataRepository colourRepo) {
        ArrayList<HashMap<ShoppingBasket.DeliveryOptionKey, String>> definitions = new ArrayList<HashMap<ShoppingBasket.DeliveryOptionKey, String>>();
        for (String option : app.getResources().getStringArray(R.array.deliveryOptions)) {
            // Each item must have three '|'-separated fields with a non-empty third one, because
            // split drops trailing empty strings and fields[2] would then throw. For example,
            // "STD|Standard|true" gives CODE=STD, NAME=Standard, CAPPED=true.
            String[] fields = option.split("\\|");
            HashMap<ShoppingBasket.DeliveryOptionKey, String> definition = new HashMap<ShoppingBasket.DeliveryOptionKey, String>();
            definition.put(ShoppingBasket.DeliveryOptionKey.CODE, fields[0]);
            definition.put(ShoppingBasket.DeliveryOptionKey.NAME, fields[1]);
            definition.put(ShoppingBasket.DeliveryOptionKey.CAPPED, fields[2]);
            definitions.add(definition);
        }
        return new ShoppingBasket(prices, app.getString(R.string.alert_message_delivery_info), currencyFormat, definitions,
                prefs, colourRepo);
    }

    @Provides PaintCalculator.UnitType provideUnitType() {
        // valueOf needs the exact, case-sensitive enum constant name. Any other text throws
        // IllegalArgumentException.
        return PaintCalculator.UnitType.valueOf(app.getString(R.string.paintCalculatorMeasurementUnits));
    }

    @Provides @Singleton PaintCalculator providePaintCalculator(PaintCalculator.UnitType unitType) {
        // Both resources must parse as doubles, or NumberFormatException is thrown when the
        // calculator is first injected.
        return new PaintCalculator(unitType, Double.parseDouble(app.getString(R.string.paintCalculatorCoverageRate)),
                Double.parseDouble(app.getString(R.string.paintCalculatorVolumeQuantityFactor)));
    }

    @Provides ProductRangeSpinnerAdapter.Factory provideProductRangeSpinnerAdapterFactory(DataLocalization dataLocalization) {
        // The storeLocatorProductRanges resource array is passed to the factory as it stands.
        return new ProductRangeSpinnerAdapter.Factory(dataLocalization,
                app.getResources().getStringArray(R.array.storeLocatorProductRanges));
    }

    @Provides StockistLocatorService provideStockistLocatorService(MainThreadBus bus, WebClient webClient,
            GeocodeService geocodeService) {
        // The stockist lookup service is given the stockistLocatorServiceURL resource.
        return new StockistLocatorServiceDuluxUK(bus, webClient, geocodeService,
                app.getString(R.string.stockistLocatorServiceURL));
    }

    private List<String> dataLocalizations() {
        // Returns a new immutable copy on each call, so loaders cannot change the shared data.
        return ImmutableList.copyOf(app.getResources().getStringArray(R.array.dataLocalizations));
    }
}
