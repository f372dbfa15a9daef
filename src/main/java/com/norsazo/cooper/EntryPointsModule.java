/*
 * Declares the Dagger module that names the classes the object graph may inject fields into and
 * pulls in four sub-modules that supply the bindings. The class body is empty, so the module
 * supplies no bindings of its own. Everything it needs comes from InfrastructureModule,
 * SearchModule, CommerceModule and SantaMariaModule. EntryPointsModule$$ModuleAdapter repeats both
 * lists as string keys and classes in the same order, so any change to this annotation has to be
 * matched there. CooperApplication builds its ObjectGraph in onCreate and then routes inject calls
 * through it, starting with inject(this).
 */
package com.norsazo.cooper;

import com.norsazo.cooper.account.LogInFragment;
import com.norsazo.cooper.account.RegistrationActivity;
import com.norsazo.cooper.account.RegistrationFragment;
import com.norsazo.cooper.barcode.CaptureActivity;
import com.norsazo.cooper.colour.ColourDetailFragment;
import com.norsazo.cooper.colour.ColourFromPhotoActivity;
import com.norsazo.cooper.colour.ColourFromPhotoFragment;
import com.norsazo.cooper.colour.ColourListFragment;
import com.norsazo.cooper.colour.ColourPaletteFragment;
import com.norsazo.cooper.colour.ColourPaletteSelectionDialogFragment;
import com.norsazo.cooper.colour.ColourSchemeDetailFragment;
import com.norsazo.cooper.colour.ColourSchemesFragment;
import com.norsazo.cooper.colour.ColourSchemesListFragment;
import com.norsazo.cooper.colour.FullScreenColourActivity;
import com.norsazo.cooper.colour.PhotoSourceFragment;
import com.norsazo.cooper.colour.StripeSchemeFragment;
import com.norsazo.cooper.colour.capsure.CapsureColoursListFragment;
import com.norsazo.cooper.colour.capsure.CapsureHomeFragment;
import com.norsazo.cooper.colour.chooser.ChooseColourActivity;
import com.norsazo.cooper.colour.chooser.ChooseColourFragment;
import com.norsazo.cooper.colour.collection.SmallCollectionFragment;
import com.norsazo.cooper.colour.collection.SmallCollectionListFragment;
import com.norsazo.cooper.commerce.CheckoutActivity;
import com.norsazo.cooper.commerce.CheckoutWebViewFragment;
import com.norsazo.cooper.commerce.CommerceModule;
import com.norsazo.cooper.commerce.ProductSkuGridFragment;
import com.norsazo.cooper.commerce.SavedSkusFragment;
import com.norsazo.cooper.commerce.account.AccountActivity;
import com.norsazo.cooper.commerce.account.AccountFragment;
import com.norsazo.cooper.commerce.specialoffers.SpecialOffersFragment;
import com.norsazo.cooper.connect.ApplicationSettingsActivity;
import com.norsazo.cooper.connect.ConnectFragment;
import com.norsazo.cooper.infrastructure.HTMLViewActivity;
import com.norsazo.cooper.infrastructure.InfrastructureModule;
import com.norsazo.cooper.infrastructure.PhotoAcquirerActivity;
import com.norsazo.cooper.infrastructure.network.LoginHandlerActivity;
import com.norsazo.cooper.infrastructure.network.MonitoredHTMLViewActivity;
import com.norsazo.cooper.news.NewsArticleDetailFragment;
import com.norsazo.cooper.news.NewsGridFragment;
import com.norsazo.cooper.ordertesters.ChooseTestersFragment;
import com.norsazo.cooper.ordertesters.DeliveryDetailsFragment;
import com.norsazo.cooper.ordertesters.OrderCompleteFragment;
import com.norsazo.cooper.ordertesters.OrderTestersActivity;
import com.norsazo.cooper.ordertesters.PaymentFragment;
import com.norsazo.cooper.ordertesters.TermsAndConditionsFragment;
import com.norsazo.cooper.paintcalculator.MeasureSurfaceDialogFragment;
import com.norsazo.cooper.paintcalculator.PaintCalculatorActivity;
import com.norsazo.cooper.paintcalculator.PaintCalculatorListFragment;
import com.norsazo.cooper.product.FilterProductsFragment;
import com.norsazo.cooper.product.ProductCategoryListFragment;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.cooper.product.ProductFilterDialogFragment;
import com.norsazo.cooper.product.ProductGridFragment;
import com.norsazo.cooper.product.ProductListForColourFragment;
import com.norsazo.cooper.product.ProductListFragment;
import com.norsazo.cooper.product.ProductSaveConfirmationFragment;
import com.norsazo.cooper.product.ProductsFragment;
import com.norsazo.cooper.project.ChooseProjectFragment;
import com.norsazo.cooper.project.DatePickerFragment;
import com.norsazo.cooper.project.ProjectDetailsFragment;
import com.norsazo.cooper.project.overview.ProjectOverviewFragment;
import com.norsazo.cooper.project.overview.SurfaceFilterDialogFragment;
import com.norsazo.cooper.project.overview.SurfaceProductGridFragment;
import com.norsazo.cooper.rate.RateAppPromptDialogFragment;
import com.norsazo.cooper.santamaria.SantaMariaModule;
import com.norsazo.cooper.saveditems.SavedItemsActivity;
import com.norsazo.cooper.saveditems.SavedItemsListFragment;
import com.norsazo.cooper.scrapbook.ScrapbookListFragment;
import com.norsazo.cooper.search.SearchActivity;
import com.norsazo.cooper.search.SearchModule;
import com.norsazo.cooper.stockist.ChooseAddressActivity;
import com.norsazo.cooper.stockist.ChooseAddressFragment;
import com.norsazo.cooper.stockist.ChooseStockistActivity;
import com.norsazo.cooper.stockist.ChooseStockistFragment;
import com.norsazo.cooper.stockist.FindStockistFragment;
import com.norsazo.cooper.stockist.StockistDetailFragment;
import com.norsazo.cooper.stockist.StockistDetailMapFragment;
import com.norsazo.cooper.stockist.StockistMapFragment;
import com.norsazo.cooper.stockist.StockistResultsFragment;
import com.norsazo.cooper.video.VideoDetailFragment;
import com.norsazo.cooper.video.VideoListFragment;
import com.norsazo.cooper.views.ColourSansButton;
import com.norsazo.cooper.views.ColourSansTextView;
import com.norsazo.cooper.visualizer.LaunchingActivity;
import com.norsazo.cooper.visualizer.NearestColoursActivity;
import com.norsazo.cooper.visualizer.NearestColoursListFragment;
import com.norsazo.cooper.visualizer.VisualizationDetailActivity;
import com.norsazo.cooper.visualizer.VisualizerActivity;
import com.norsazo.cooper.visualizer.VisualizerFragment;
import com.norsazo.cooper.visualizer.VisualizerHomeFragment;
import com.norsazo.cooper.visualizer.VisualizerLaunchFragment;

import dagger.Module;

@Module(

        injects = { CooperApplication.class,
                // Views that get injected
                ColourSansTextView.class,
                ColourSansButton.class,

                // Top-level activities
                HomeActivity.class,
                SplashScreenActivity.class,

                // Colour palette
                ColourPaletteFragment.class,
                ColourDetailFragment.class,
                FullScreenColourActivity.class,

                // Colours exploration
                ColourSchemesFragment.class,
                ColourSchemesListFragment.class,
                ColourSchemeDetailFragment.class,

                // ColourCollections exploration
                SmallCollectionFragment.class,
                SmallCollectionListFragment.class,

                // Colour from photo, Capsure etc
                StripeSchemeFragment.class,
                PhotoSourceFragment.class,
                CapsureHomeFragment.class,
                CapsureColoursListFragment.class,
                ColourFromPhotoFragment.class,

                // Product browser
                ProductListForColourFragment.class,
                ProductListFragment.class,
                ProductSkuGridFragment.class,
                ProductCategoryListFragment.class,
                ProductsFragment.class,
                ProductDetailsFragment.class,
                ProductSaveConfirmationFragment.class,

                // Paint calculator
                PaintCalculatorActivity.class,
                PaintCalculatorListFragment.class,

                // Saved items
                SavedItemsActivity.class,
                SavedItemsListFragment.class,

                // General HTML
                HTMLViewActivity.class,

                // News
                NewsGridFragment.class,

                // Video
                VideoListFragment.class,
                VideoDetailFragment.class,

                // Stockist
                FindStockistFragment.class,
                ChooseAddressActivity.class,
                ChooseAddressFragment.class,
                StockistDetailFragment.class,

                // Ordering testers
                OrderTestersActivity.class,
                ChooseTestersFragment.class,
                DeliveryDetailsFragment.class,
                TermsAndConditionsFragment.class,
                PaymentFragment.class,
                OrderCompleteFragment.class,

                // Search
                SearchActivity.class,

                // ColourLists
                ColourListFragment.class,

                // Product Filter
                ProductFilterDialogFragment.class,

                // Measure surface
                MeasureSurfaceDialogFragment.class,

                // Rate app
                RateAppPromptDialogFragment.class,

                // News article
                NewsArticleDetailFragment.class,

                // Barcode scanner
                CaptureActivity.class,

                // Stockist List and Map
                StockistResultsFragment.class,
                ChooseStockistActivity.class,
                ChooseStockistFragment.class,
                StockistMapFragment.class,
                StockistDetailMapFragment.class,

                // Visualizer
                VisualizerHomeFragment.class,
                ChooseColourActivity.class,
                ChooseColourFragment.class,
                NearestColoursActivity.class,
                NearestColoursListFragment.class,
                VisualizationDetailActivity.class,

                // Connect
                ConnectFragment.class,
                ApplicationSettingsActivity.class,

                // Product Grid
                ProductGridFragment.class,

                // Monitored HTML
                MonitoredHTMLViewActivity.class,

                // Projects
                ChooseProjectFragment.class,
                DatePickerFragment.class,
                LoginHandlerActivity.class,

                // Project Overview
                ProjectDetailsFragment.class,
                ProjectOverviewFragment.class,
                SurfaceProductGridFragment.class,
                SurfaceFilterDialogFragment.class,

                // Colour Palette Selector
                ColourPaletteSelectionDialogFragment.class,

                // Product Filter
                FilterProductsFragment.class,

                // Image Visualizer
                VisualizerActivity.class,
                VisualizerFragment.class,
                VisualizerLaunchFragment.class,

                // Capsure
                ColourFromPhotoActivity.class,

                // Colour Commerce
                AccountActivity.class,
                AccountFragment.class,
                CheckoutActivity.class,
                SavedSkusFragment.class,
                CheckoutWebViewFragment.class,
                SpecialOffersFragment.class,

                // Registration
                RegistrationActivity.class,
                RegistrationFragment.class,

                // Scrapbook
                ScrapbookListFragment.class,

                // Login
                LogInFragment.class,

                // Generic photo acquisition
                PhotoAcquirerActivity.class,

                // Visualizer launching
                LaunchingActivity.class,
                
              },

        // Sub modules
        includes = { InfrastructureModule.class,
                SearchModule.class,
                CommerceModule.class,
                SantaMariaModule.class}

)
public class EntryPointsModule {

}
