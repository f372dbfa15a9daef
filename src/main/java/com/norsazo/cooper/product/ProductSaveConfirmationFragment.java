/*
 * Shows a confirmation screen for saving a product in a chosen colour and ties that choice to the
 * injected paint calculator. createArgsBundle puts the product code and colour id in the
 * arguments, and onCreate reads them back. onViewCreated then looks up the product and colour,
 * repoints the calculator if it tracks a different pair, and fills the image, name and colour
 * swatch. onResume shows the calculator's current estimate, and the three buttons save the item,
 * open the calculator activity, or post the primer notice on the bus.
 */
package com.norsazo.cooper.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.NotificationEvent;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.ProductImageTransform;
import com.norsazo.cooper.infrastructure.Uris;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.paintcalculator.PaintCalculator;
import com.norsazo.cooper.paintcalculator.PaintCalculatorActivity;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.util.EnumSet;
import java.util.Locale;

import javax.inject.Inject;

public class ProductSaveConfirmationFragment extends BaseFragment {
    @Inject
    ProductRepository productRepo;

    @Inject
    ColourDataRepository colourRepo;

    @Inject
    SavedItemsRepository savedItemsRepository;

    @Inject
    DataLocalization dataLocalization;

    @Inject
    Bus bus;

    @Inject
    PaintCalculator paintCalculator;

    /**
     * Both are read from the arguments in onCreate. With no arguments bundle the code stays null
     * and the id stays 0, and a bundle without the colour key gives -1.
     */
    private String productCode;
    private int colourId;

    /**
     * These are looked up in onViewCreated and then reused by the save, analytics and calculator
     * code, so those handlers rely on onViewCreated having run.
     */
    private Product product;
    private Colour colour;

    public ProductSaveConfirmationFragment() {
        super();
    }

    /**
     * The keys written here must match the ones read back in onCreate; a caller that skips this
     * bundle leaves the fragment without a product code.
     */
    public static Bundle createArgsBundle(String productCode, int colourId) {
        Bundle bundle = new Bundle();
        bundle.putString("com.norsazo.cooper.PRODUCT_CODE", productCode);
        bundle.putInt("com.norsazo.cooper.COLOUR_ID", colourId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            productCode = bundle.getString("com.norsazo.cooper.PRODUCT_CODE");
            colourId = bundle.getInt("com.norsazo.cooper.COLOUR_ID", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_save_confirmation, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the name and the three pack shot sizes are requested, which covers the name text
        // and the medium pack shot loaded below.
        EnumSet<Product.Attribute> productAttributes = EnumSet.of(
                Product.Attribute.PRODUCT_NAME,
                Product.Attribute.LARGE_PACKSHOT_URL,
                Product.Attribute.MEDIUM_PACKSHOT_URL,
                Product.Attribute.SMALL_PACKSHOT_URL);

        product = productRepo.getProductByCode(productCode, productAttributes);
        colour = colourRepo.getColourWithId(colourId);

        // NOTE: product and colour will be sent to the Paint Calculator in onViewCreated() so
        //       we will need them set even if the calculator is not started.
        
        final ImageView productImageView = (ImageView)view.findViewById(R.id.productImage);
        final TextView productNameTextView = (TextView)view.findViewById(R.id.productName);
        final PaintColourView paintColourViewObj = (PaintColourView)view.findViewById(R.id.productColour);

        view.findViewById(R.id.button_confirm_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveChanges();
            }
        });

        view.findViewById(R.id.button_start_paint_calculator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartPaintCalculator();
            }
        });

        view.findViewById(R.id.button_product_recommendation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowPrimerInformation();
            }
        });

        // The calculator keeps its surfaces only when it already holds a product and colour with
        // the same colour id and product code, so returning here after a calculation keeps its
        // estimate. A different pair, or an empty calculator, clears the surfaces before the new
        // pair is stored. For example, a calculator on colour 12 with product code A, opened here
        // for colour 12 and code B, is cleared.
        if (paintCalculator.colour != null && 
            paintCalculator.product != null && 
            paintCalculator.colour.getId() == colour.getId() && 
                paintCalculator.product.getProductCode().equals(product.getProductCode())) {
            // The paint calculator is currently feeding from the same product and colour, so leave
            //      it pointed that way - start with the current calculations
        } else {
            // The paint calculator is not currently using the specified product and colour, so
            //      clear it and point it to the new product and colour
            paintCalculator.clearSurfaces();
            paintCalculator.colour = this.colour;
            paintCalculator.product = this.product;
        }
        
        String url = product.getPackShotUrl(Product.PackShotPreference.PREFER_MEDIUM);
        Picasso.with(getActivity())
                .load(Uris.getUriFromUrl(url))
                .placeholder(R.drawable.product_placeholder)
                .transform(new ProductImageTransform(
                        productImageView.getLayoutParams().width,
                        productImageView.getLayoutParams().height,
                        false, getResources()))
                .into(productImageView);
        productNameTextView.setText(product.getAttributeValue(Product.Attribute.PRODUCT_NAME));

        // Colour.NONE is compared by reference, so only that exact object hides the swatch.
        if (colour != Colour.NONE) {
            paintColourViewObj.setColour(dataLocalization, colour);
        } else {
            // No colour to show, so hide the colour swatch
            paintColourViewObj.setVisibility(View.GONE);
        }

        // An empty primer message in the string resources hides the recommendation button, so its
        // handler can only be reached when there is text to show.
        if (getString(R.string.alert_message_primer_info).length() == 0) {
            view.findViewById(R.id.button_product_recommendation).setVisibility(View.GONE);
        }

    }

    @Override
    public String getTitle() {
        return getString(R.string.title_activity_product_save_confirmation);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is refreshed on every resume, so a calculation made in the calculator activity
        // shows as soon as the user comes back.
        final TextView estimatedQuantityTextView = (TextView)getView().findViewById(R.id.estimated_quantity_label);
        if (paintCalculator.getPaintQuantity() > 0) {
            // The quantity is written with one decimal place in the device locale, followed by the
            // units string. For example, 1.26 becomes "1.3" plus the units, which then goes into
            // the estimated quantity template.
            String qty_uom = String.format(Locale.getDefault(), "%.1f%s", paintCalculator.getPaintQuantity(), getString(R.string.paintCalculatorVolumeQuantityUnits));
            estimatedQuantityTextView.setText(getString(R.string.paint_calc_estimated_quantity, qty_uom));
            estimatedQuantityTextView.setVisibility(View.VISIBLE);
        } else {
            estimatedQuantityTextView.setVisibility(View.GONE);
        }
    }

    private void onSaveChanges() {
        getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "SaveProduct", Analytics.getLabelForProduct(product, colour));

        // This local shadows the product field, so this.product supplies the code. The saved
        // record carries the colour and, only for a positive estimate, the calculator's metric
        // quantity.
        SavedItemsRepository.ProductWithColour product = new SavedItemsRepository.ProductWithColour(this.product.getProductCode());

        product.colour = this.colour;
        if (paintCalculator.getPaintQuantity() > 0) {
            product.volume = paintCalculator.getMetricPaintQuantity();
        }

        savedItemsRepository.saveItem(product);

        updateMenuIcons();

        listener.onFragmentFinished();
    }

    private void onStartPaintCalculator() {

        // A positive total area means surfaces have already been entered, so the press is tagged
        // EditCalculation; otherwise it is tagged NewCalculation.
        String buttonTag = (paintCalculator.getTotalArea() > 0)?"EditCalculation":"NewCalculation";
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "ShowPaintCalculatorPressed", buttonTag);

        // The activity gets the code and id from the arguments, not the looked-up objects.
        startActivity(PaintCalculatorActivity.createIntent(getActivity(), productCode, colourId));
    }

    private void onShowPrimerInformation() {
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "ShowProductRecommendationPressed", null);

        bus.post(new NotificationEvent(getActivity(),
                getString(R.string.alert_title_primer_info),
                getString(R.string.alert_message_primer_info)));
    }

    @Override
    public String getAnalyticsName() {
        return "ProductSaveConfirmation";
    }
}
