/*
 * Gives Dagger's object graph the setup of EntryPointsModule as plain arrays: the
 * members-injection keys it accepts, its static injections (none), the modules it includes and its
 * flags, plus a factory for the module instance. These lists repeat the injects and includes of
 * the @Module annotation on EntryPointsModule in the same order. A class added there therefore
 * needs its "members/" key added here too. EntryPointsModule declares no provider methods, so the
 * instance returned by newModule contributes nothing beyond these lists.
 */
package com.norsazo.cooper;

import com.norsazo.cooper.commerce.CommerceModule;
import com.norsazo.cooper.infrastructure.InfrastructureModule;
import com.norsazo.cooper.santamaria.SantaMariaModule;
import com.norsazo.cooper.search.SearchModule;

import dagger.internal.ModuleAdapter;

/**
 * Describes the injection entry points and included modules of {@link EntryPointsModule}
 * for object graph creation.
 */
public final class EntryPointsModule$$ModuleAdapter extends ModuleAdapter<EntryPointsModule> {

  /**
   * Each entry is "members/" followed by a fully qualified class name. That is the key Dagger uses
   * to inject fields into an object that already exists, rather than to provide a new one. The
   * graph rejects a request to inject an object whose class is not listed here. Example:
   * CooperApplication.onCreate calls inject(this), which resolves
   * "members/com.norsazo.cooper.CooperApplication", the same key that
   * CooperApplication$$InjectAdapter passes to its constructor.
   */
  private static final String[] INJECTS = {
    "members/com.norsazo.cooper.CooperApplication",
    "members/com.norsazo.cooper.views.ColourSansTextView",
    "members/com.norsazo.cooper.views.ColourSansButton",
    "members/com.norsazo.cooper.HomeActivity",
    "members/com.norsazo.cooper.SplashScreenActivity",
    "members/com.norsazo.cooper.colour.ColourPaletteFragment",
    "members/com.norsazo.cooper.colour.ColourDetailFragment",
    "members/com.norsazo.cooper.colour.FullScreenColourActivity",
    "members/com.norsazo.cooper.colour.ColourSchemesFragment",
    "members/com.norsazo.cooper.colour.ColourSchemesListFragment",
    "members/com.norsazo.cooper.colour.ColourSchemeDetailFragment",
    "members/com.norsazo.cooper.colour.collection.SmallCollectionFragment",
    "members/com.norsazo.cooper.colour.collection.SmallCollectionListFragment",
    "members/com.norsazo.cooper.colour.StripeSchemeFragment",
    "members/com.norsazo.cooper.colour.PhotoSourceFragment",
    "members/com.norsazo.cooper.colour.capsure.CapsureHomeFragment",
    "members/com.norsazo.cooper.colour.capsure.CapsureColoursListFragment",
    "members/com.norsazo.cooper.colour.ColourFromPhotoFragment",
    "members/com.norsazo.cooper.product.ProductListForColourFragment",
    "members/com.norsazo.cooper.product.ProductListFragment",
    "members/com.norsazo.cooper.commerce.ProductSkuGridFragment",
    "members/com.norsazo.cooper.product.ProductCategoryListFragment",
    "members/com.norsazo.cooper.product.ProductsFragment",
    "members/com.norsazo.cooper.product.ProductDetailsFragment",
    "members/com.norsazo.cooper.product.ProductSaveConfirmationFragment",
    "members/com.norsazo.cooper.paintcalculator.PaintCalculatorActivity",
    "members/com.norsazo.cooper.paintcalculator.PaintCalculatorListFragment",
    "members/com.norsazo.cooper.saveditems.SavedItemsActivity",
    "members/com.norsazo.cooper.saveditems.SavedItemsListFragment",
    "members/com.norsazo.cooper.infrastructure.HTMLViewActivity",
    "members/com.norsazo.cooper.news.NewsGridFragment",
    "members/com.norsazo.cooper.video.VideoListFragment",
    "members/com.norsazo.cooper.video.VideoDetailFragment",
    "members/com.norsazo.cooper.stockist.FindStockistFragment",
    "members/com.norsazo.cooper.stockist.ChooseAddressActivity",
    "members/com.norsazo.cooper.stockist.ChooseAddressFragment",
    "members/com.norsazo.cooper.stockist.StockistDetailFragment",
    "members/com.norsazo.cooper.ordertesters.OrderTestersActivity",
    "members/com.norsazo.cooper.ordertesters.ChooseTestersFragment",
    "members/com.norsazo.cooper.ordertesters.DeliveryDetailsFragment",
    "members/com.norsazo.cooper.ordertesters.TermsAndConditionsFragment",
    "members/com.norsazo.cooper.ordertesters.PaymentFragment",
    "members/com.norsazo.cooper.ordertesters.OrderCompleteFragment",
    "members/com.norsazo.cooper.search.SearchActivity",
    "members/com.norsazo.cooper.colour.ColourListFragment",
    "members/com.norsazo.cooper.product.ProductFilterDialogFragment",
    "members/com.norsazo.cooper.paintcalculator.MeasureSurfaceDialogFragment",
    "members/com.norsazo.cooper.rate.RateAppPromptDialogFragment",
    "members/com.norsazo.cooper.news.NewsArticleDetailFragment",
    "members/com.norsazo.cooper.barcode.CaptureActivity",
    "members/com.norsazo.cooper.stockist.StockistResultsFragment",
    "members/com.norsazo.cooper.stockist.ChooseStockistActivity",
    "members/com.norsazo.cooper.stockist.ChooseStockistFragment",
    "members/com.norsazo.cooper.stockist.StockistMapFragment",
    "members/com.norsazo.cooper.stockist.StockistDetailMapFragment",
    "members/com.norsazo.cooper.visualizer.VisualizerHomeFragment",
    "members/com.norsazo.cooper.colour.chooser.ChooseColourActivity",
    "members/com.norsazo.cooper.colour.chooser.ChooseColourFragment",
    "members/com.norsazo.cooper.visualizer.NearestColoursActivity",
    "members/com.norsazo.cooper.visualizer.NearestColoursListFragment",
    "members/com.norsazo.cooper.visualizer.VisualizationDetailActivity",
    "members/com.norsazo.cooper.connect.ConnectFragment",
    "members/com.norsazo.cooper.connect.ApplicationSettingsActivity",
    "members/com.norsazo.cooper.product.ProductGridFragment",
    "members/com.norsazo.cooper.infrastructure.network.MonitoredHTMLViewActivity",
    "members/com.norsazo.cooper.project.ChooseProjectFragment",
    "members/com.norsazo.cooper.project.DatePickerFragment",
    "members/com.norsazo.cooper.infrastructure.network.LoginHandlerActivity",
    "members/com.norsazo.cooper.project.ProjectDetailsFragment",
    "members/com.norsazo.cooper.project.overview.ProjectOverviewFragment",
    "members/com.norsazo.cooper.project.overview.SurfaceProductGridFragment",
    "members/com.norsazo.cooper.project.overview.SurfaceFilterDialogFragment",
    "members/com.norsazo.cooper.colour.ColourPaletteSelectionDialogFragment",
    "members/com.norsazo.cooper.product.FilterProductsFragment",
    "members/com.norsazo.cooper.visualizer.VisualizerActivity",
    "members/com.norsazo.cooper.visualizer.VisualizerFragment",
    "members/com.norsazo.cooper.visualizer.VisualizerLaunchFragment",
    "members/com.norsazo.cooper.colour.ColourFromPhotoActivity",
    "members/com.norsazo.cooper.commerce.account.AccountActivity",
    "members/com.norsazo.cooper.commerce.account.AccountFragment",
    "members/com.norsazo.cooper.commerce.CheckoutActivity",
    "members/com.norsazo.cooper.commerce.SavedSkusFragment",
    "members/com.norsazo.cooper.commerce.CheckoutWebViewFragment",
    "members/com.norsazo.cooper.commerce.specialoffers.SpecialOffersFragment",
    "members/com.norsazo.cooper.account.RegistrationActivity",
    "members/com.norsazo.cooper.account.RegistrationFragment",
    "members/com.norsazo.cooper.scrapbook.ScrapbookListFragment",
    "members/com.norsazo.cooper.account.LogInFragment",
    "members/com.norsazo.cooper.infrastructure.PhotoAcquirerActivity",
    "members/com.norsazo.cooper.visualizer.LaunchingActivity",
  };

  /**
   * Empty because the module names no staticInjections, so no static fields are filled when the
   * graph is built.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  /**
   * These modules join the same graph, so their bindings can satisfy the fields of every class
   * listed in INJECTS.
   */
  private static final Class<?>[] INCLUDES = {
    InfrastructureModule.class,
    SearchModule.class,
    CommerceModule.class,
    SantaMariaModule.class,
  };

  public EntryPointsModule$$ModuleAdapter() {
    // In the order of Dagger's ModuleAdapter constructor, the flags are overrides false, complete
    // true and library false. This module does not replace bindings from other modules. Every
    // dependency of its entry points must be met by this module or its includes, and it is not
    // treated as a library module.
    super(EntryPointsModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public EntryPointsModule newModule() {
    // A plain instance is enough, because EntryPointsModule has no fields, constructor arguments
    // or provider methods.
    return new EntryPointsModule();
  }
}
