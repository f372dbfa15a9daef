/*
 * Shows one paint product with its packshot image, a configurable list of attribute rows, an
 * optional chosen colour, and buttons to choose a colour, open the visualizer, add to basket and
 * save. Factory methods put the product code, colour id, SKU id and a hide flag into arguments.
 * onCreate reads them, loads the product with the attributes the resource list names, and works
 * out colour availability. onViewCreated then builds the attribute rows, binds the packshot
 * controls and applies the colour. The colour id survives recreation, and each colour change is
 * followed by updateSaveable so saving tracks the product-and-colour pair.
 */
package com.norsazo.cooper.product;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.base.PDFTools;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.colour.ColourPaletteSelectionDialogFragment;
import com.norsazo.cooper.commerce.ProductSkuGridFragment;
import com.norsazo.cooper.infrastructure.ProductImageTransform;
import com.norsazo.cooper.infrastructure.Uris;
import com.norsazo.cooper.infrastructure.network.http.DownloadDataHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.views.CooperActionButton;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.cooper.visualizer.LaunchInfo;
import com.norsazo.cooper.visualizer.LaunchingActivity;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.norsazo.saveditems.Saveable;
import com.google.common.base.Enums;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.inject.Inject;

public class ProductDetailsFragment extends BaseFragment implements ColourPaletteSelectionDialogFragment.ColourPaletteSelectionListener,
        ColourPicking.ColourPickingReceiver {
    private static final String TAG = ProductDetailsFragment.class.getSimpleName();
    private static final String PDF_FILE_NAME = "product details.pdf";
    private static final String SELECTED_COLOUR_ID_STATE = "com.norsazo.cooper.SELECTED_COLOUR_ID";
    private static final String EXTRA_HIDE_COLOUR_AND_SAVE = "com.norsazo.cooper.HIDE_COLOUR_AND_SAVE";
    /**
     * Icon per attribute; attributes absent here get no icon (see getIconResourceForAttribute).
     * Both maps are built once when the class loads and are unmodifiable.
     */
    private static Map<Product.Attribute, Integer> attrIcons = createAttrIconsMap();
    /**
     * Title per attribute; an attribute missing here logs an error and yields an empty title.
     */
    private static Map<Product.Attribute, Integer> attrTitles = createAttrTitlesMap();
    @Inject ProductRepository productRepository;
    @Inject ColourDataRepository colourRepository;
    @Inject DataLocalization dataLocalization;
    @Inject SavedItemsRepository savedItemsRepository;
    @Inject Bus bus;
    @Threading.MainThread @Inject Executor mainThreadExecutor;
    @Inject WebClient webClient;
    @Inject ColourPickerHelper colourPickerHelper;

    private ColourPaletteSelectionDialogFragment paletteSelectionDialog;
    private List<String> availablePaletteIds;
    /**
     * Computed once in onCreate; onViewCreated hides the choose-colour button for NONE, and for
     * HIGH when no main palette applies.
     */
    private ProductRepository.ProductColourAvailability availability;
    private PaintColourView productColourView;
    private ImageView productImageView;
    private Product product;
    private Saveable saveable;
    /**
     * -1 means no preselected colour; a value saved in instance state takes precedence over the
     * argument.
     */
    private int colourId;
    private Colour colour;
    private String specialOfferSkuItemId;
    /**
     * Pending PDF request held while the storage permission prompt is shown, replayed on grant and
     * cleared once a request proceeds.
     */
    private String cachedPdfUrl;
    private Product.Attribute cachedAttribute;
    private boolean hideColourAndSaveButtons;
    /**
     * Found by setupPackshotViews either in the packshot row or in the root view, so these stay
     * null until onViewCreated runs.
     */
    private CooperActionButton chooseColourButton;
    private CooperActionButton launchVisualizerButton;
    private ViewGroup attributeLayout;

    @Override
    public String getTitle() {
        return getString(R.string.title_activity_product_details);
    }

    @Override
    public String getAnalyticsName() {
        return "ProductDetail";
    }

    public static ProductDetailsFragment newInstance(String productCode) {
        // -1 matches the default onCreate uses when the colour key is missing.
        return newInstance(productCode, -1, null, false);
    }

    public static ProductDetailsFragment newInstance(String productCode, int colourId) {
        return newInstance(productCode, colourId, null, false);
    }

    public static ProductDetailsFragment newInstance(String productCode, String skuItemId) {
        return newInstance(productCode, -1, skuItemId, false);
    }

    public static ProductDetailsFragment newInstanceWithoutColourAndSaveButtons(String productCode) {
        return newInstance(productCode, -1, null, true);
    }

    /**
     * checkNotNull throws NullPointerException on a null product code, so no fragment can be built
     * without a product; skuItemId may be null.
     */
    private static ProductDetailsFragment newInstance(String productCode, int colourId, String skuItemId, boolean hideColourAndSaveButtons) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        Bundle args = new Bundle();
        args.putString("com.norsazo.cooper.PRODUCT_CODE", Preconditions.checkNotNull(productCode));
        args.putInt("com.norsazo.cooper.COLOUR_ID", colourId);
        args.putString("com.norsazo.cooper.SKU_ID", skuItemId);
        args.putBoolean(EXTRA_HIDE_COLOUR_AND_SAVE, hideColourAndSaveButtons);
        fragment.setArguments(args);
        return fragment;
    }

    private static Map<Product.Attribute, Integer> createAttrIconsMap() {
        EnumMap<Product.Attribute, Integer> map = new EnumMap<Product.Attribute, Integer>(Product.Attribute.class);
        map.put(Product.Attribute.PACK_SIZES, R.drawable.img_packsizes1);
        map.put(Product.Attribute.FINISH, R.drawable.img_finish1);
        map.put(Product.Attribute.COVERAGE, R.drawable.img_coverage1);
        map.put(Product.Attribute.APPLICATION_METHOD, R.drawable.img_application1);
        map.put(Product.Attribute.NUMBER_OF_COATS, R.drawable.img_numcoats1);
        map.put(Product.Attribute.CLEANING_UP, R.drawable.img_cleaning1);
        map.put(Product.Attribute.MAINTENANCE, R.drawable.img_maintenance1);
        map.put(Product.Attribute.DRYING_TIME, R.drawable.img_dryingtime1);
        map.put(Product.Attribute.COMPOSITION, R.drawable.img_composition1);
        map.put(Product.Attribute.CERTIFICATIONS, R.drawable.img_certification1);
        map.put(Product.Attribute.THINNING, R.drawable.img_thinning1);
        map.put(Product.Attribute.COLOUR_DESCRIPTION, R.drawable.img_colour1);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Covers more attributes than the icon map, including the datasheet and URL attributes, whose
     * buttons take their text from this map.
     */
    private static Map<Product.Attribute, Integer> createAttrTitlesMap() {
        EnumMap<Product.Attribute, Integer> map = new EnumMap<Product.Attribute, Integer>(Product.Attribute.class);
        map.put(Product.Attribute.PRODUCT_BENEFITS, R.string.product_attribute_title_product_benefits);
        map.put(Product.Attribute.PACK_SIZES, R.string.product_attribute_title_packsizes);
        map.put(Product.Attribute.FINISH, R.string.product_attribute_title_finish);
        map.put(Product.Attribute.COVERAGE, R.string.product_attribute_title_coverage);
        map.put(Product.Attribute.APPLICATION_METHOD, R.string.product_attribute_title_application);
        map.put(Product.Attribute.NUMBER_OF_COATS, R.string.product_attribute_title_numcoats);
        map.put(Product.Attribute.CLEANING_UP, R.string.product_attribute_title_cleaning);
        map.put(Product.Attribute.MAINTENANCE, R.string.product_attribute_title_maintenance);
        map.put(Product.Attribute.DRYING_TIME, R.string.product_attribute_title_dryingtime);
        map.put(Product.Attribute.COMPOSITION, R.string.product_attribute_title_composition);
        map.put(Product.Attribute.CERTIFICATIONS, R.string.product_attribute_title_certification);
        map.put(Product.Attribute.THINNING, R.string.product_attribute_title_thinning);
        map.put(Product.Attribute.PRODUCT_DATASHEET_URL, R.string.product_attribute_title_product_datasheet);
        map.put(Product.Attribute.SAFETY_DATASHEET_URL, R.string.product_attribute_title_safety_datasheet);
        map.put(Product.Attribute.ENVIRO_DATASHEET_URL, R.string.product_attribute_title_enviro_datasheet);
        map.put(Product.Attribute.COLOUR_DESCRIPTION, R.string.product_attribute_title_colour_description);
        map.put(Product.Attribute.PROMOTIONS_URL, R.string.product_attribute_title_promotions);
        map.put(Product.Attribute.CERTIFICATE_URL, R.string.product_attribute_title_certificate);
        return Collections.unmodifiableMap(map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            final String productCode = arguments.getString("com.norsazo.cooper.PRODUCT_CODE");
            colourId = arguments.getInt("com.norsazo.cooper.COLOUR_ID", -1);
            specialOfferSkuItemId = arguments.getString("com.norsazo.cooper.SKU_ID");
            hideColourAndSaveButtons = arguments.getBoolean(EXTRA_HIDE_COLOUR_AND_SAVE);
            // Name and both packshot URLs are always loaded because the title and image use them
            // even when the resource list omits them. The displayed attributes are added on top so
            // that one repository call fetches everything.
            EnumSet<Product.Attribute> attributesToLoad = EnumSet.of(Product.Attribute.PRODUCT_NAME, Product.Attribute.LARGE_PACKSHOT_URL,
                    Product.Attribute.MEDIUM_PACKSHOT_URL);
            attributesToLoad.addAll(getAttributesToDisplay());
            product = productRepository.getProductByCode(productCode, attributesToLoad);
            availability = colourPickerHelper.getColourAvailability(product);
        }
        // A colour picked before recreation overrides the colour id passed in the arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_COLOUR_ID_STATE)) {
            colourId = savedInstanceState.getInt(SELECTED_COLOUR_ID_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_product_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        attributeLayout = (ViewGroup) view.findViewById(R.id.attribute_layout);

        // Order matters: populateProductAttributes may create the packshot row and bind the
        // buttons and image view from it, and the code below uses them.
        final List<Product.Attribute> attributes = getFilteredAttributes();
        populateProductAttributes(attributes);

        // When the list has no packshot row, which is always the case on large screens, the
        // packshot controls are looked up in the fragment's own layout instead.
        if (!attributes.contains(Product.Attribute.MEDIUM_PACKSHOT_URL) &&
                !attributes.contains(Product.Attribute.LARGE_PACKSHOT_URL)) {
            setupPackshotViews(view);
        }

        String packshotURL = product.getPackShotUrl(Product.PackShotPreference.PREFER_LARGE);
        // The transform is sized from the image view's layout params and is told whether the
        // product is no longer live.
        Picasso.with(getActivity()).load(Uris.getUriFromUrl(packshotURL))
                .placeholder(R.drawable.product_placeholder)
                .transform(new ProductImageTransform(productImageView.getLayoutParams().width, productImageView.getLayoutParams().height,
                        !product.isLive(), getResources()))
                .into(productImageView);
        // Sets visibility of the choose-colour and visualizer buttons from the colour. The checks
        // below may then force choose-colour to GONE.
        updateColour(colourId);

        // Choose-colour is hidden when the repository has no colours, the product takes none,
        // availability is HIGH but no main palette applies, or the caller asked to hide it.
        if (colourRepository.isEmpty() || availability == ProductRepository.ProductColourAvailability.NONE ||
                (availability == ProductRepository.ProductColourAvailability.HIGH && getAvailablePaletteIds().size() == 0) ||
                hideColourAndSaveButtons) {
            chooseColourButton.setVisibility(View.GONE);
        }
        // With a commerce domain configured, the add-to-basket flow is offered and choose-colour
        // is hidden regardless of the colour state.
        if (canLoadSKUs()) {
            chooseColourButton.setVisibility(View.GONE);
        }
        // Must follow updateColour, since the saveable captures the current colour.
        updateSaveable();
        TextView productName = (TextView) view.findViewById(R.id.productName);
        productName.setText(product.getAttributeValue(Product.Attribute.PRODUCT_NAME));

        if (!product.isLive()) {
            view.findViewById(R.id.noLongerAvailable).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus receives the fragment only while it is resumed, and the save icon is re-read
        // each time the fragment returns.
        bus.register(this);
        updateSaveIcon();
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_COLOUR_ID_STATE, colourId);
    }

    /**
     * Computed on first use and then cached. It reads resources and filters against the product,
     * so product must already be loaded.
     */
    private List<String> getAvailablePaletteIds() {
        if (availablePaletteIds == null) {
            String[] allMainPaletteIds = getResources().getStringArray(R.array.mainPaletteKeys);
            availablePaletteIds = colourPickerHelper.getAvailablePaletteIds(allMainPaletteIds, product);
        }
        return availablePaletteIds;
    }

    /**
     * When the repository returns Colour.NONE, the choose-colour button is shown and the swatch
     * and visualizer button are hidden. Otherwise the visualizer button appears only if the
     * globalTabOrder resource lists "VISUALIZER".
     */
    private void updateColour(int colourId) {
        this.colourId = colourId;
        colour = colourRepository.getColourWithId(colourId);
        if (colour != Colour.NONE) {
            productColourView.setColour(dataLocalization, colour);
            productColourView.setVisibility(View.VISIBLE);
            chooseColourButton.setVisibility(View.GONE);
            List<String> pageOrder = Lists.newArrayList(getResources().getStringArray(R.array.globalTabOrder));
            if (pageOrder.contains("VISUALIZER")) {
                launchVisualizerButton.setVisibility(View.VISIBLE);
            } else {
                launchVisualizerButton.setVisibility(View.GONE);
            }
        } else {
            chooseColourButton.setVisibility(View.VISIBLE);
            launchVisualizerButton.setVisibility(View.GONE);
            productColourView.setVisibility(View.GONE);
        }
    }

    private void updateSaveable() {
        // Built fresh on each call so the saved-item entry reflects the colour chosen at that
        // moment.
        SavedItemsRepository.ProductWithColour productWithColour = new SavedItemsRepository.ProductWithColour(product.getProductCode());
        productWithColour.colour = colour;
        this.saveable = productWithColour;
    }

    private void saveProduct() {
        // A product not saved yet is saved through the confirmation, which can add the paint
        // calculator's estimate; a saved one is removed at once.
        if (!savedItemsRepository.isItemSaved(saveable)) {
            Fragment confirmation = new ProductSaveConfirmationFragment();
            confirmation.setArguments(ProductSaveConfirmationFragment.createArgsBundle(product.getProductCode(), colourId));
            listener.transitionToFragment(confirmation);
            return;
        }
        // Reached only when the item is already saved, so the toggle removes it. The callback gets
        // the product image view and reports analytics for whichever outcome the repository
        // signals.
        savedItemsRepository.toggleSaveable(saveable, new AnimatedSaveCallback(getView().findViewById(R.id.productImage)) {
            @Override
            public void onRemoved() {
                getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "RemoveProduct",
                        Analytics.getLabelForProduct(product, colour));
            }

            @Override
            public void onSaved() {
                getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "SaveProduct",
                        Analytics.getLabelForProduct(product, colour));
            }
        });
        // Refreshed right after the toggle so the icon and title match the new saved state.
        updateSaveIcon();
    }

    @Override
    public void onCancelPaletteSelection() {
        paletteSelectionDialog.dismiss();
    }

    @Override
    public void onPaletteIdSelected(String paletteId) {
        // The dialog is dismissed before navigating. The picking fragment is flagged to return its
        // result, which arrives through receivedPickedColourId.
        paletteSelectionDialog.dismiss();
        Fragment pickingColourFragment = colourPickerHelper.fragmentForPickingColour(paletteId, product, availability, getAvailablePaletteIds());
        ColourPicking.setFragmentShouldProvideColourResult(pickingColourFragment);
        listener.transitionToFragment(pickingColourFragment);
    }

    private void chooseColour() {
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "ChooseColourPressed", null);
        // The palette dialog appears only when the helper says a choice is needed; otherwise a
        // null palette id is passed to the helper.
        if (colourPickerHelper.shouldShowPaletteSelection(availability, getAvailablePaletteIds())) {
            // Passing this as the listener routes the choice to onPaletteIdSelected or
            // onCancelPaletteSelection.
            paletteSelectionDialog = ColourPaletteSelectionDialogFragment.newInstance(getAvailablePaletteIds(), this);
            paletteSelectionDialog.show(getFragmentManager(), null);
        } else {
            Fragment pickingColourFragment = colourPickerHelper.fragmentForPickingColour(null, product, availability, getAvailablePaletteIds());
            ColourPicking.setFragmentShouldProvideColourResult(pickingColourFragment);
            listener.transitionToFragment(pickingColourFragment);
        }
    }

    @Override
    public void receivedPickedColourId(int pickedColourId) {
        // The saveable is rebuilt after the colour changes, so a later save uses the new
        // product-colour pair.
        updateColour(pickedColourId);
        updateSaveable();
    }

    private void updateSaveIcon() {
        // Reads the fragment's view, so this must only be called after onViewCreated.
        CooperActionButton saveButton = (CooperActionButton) getView().findViewById(R.id.save_button);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (hideColourAndSaveButtons) {
            saveButton.setVisibility(View.INVISIBLE);
        }
        if (savedItemsRepository.isItemSaved(saveable)) {
            saveButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_saveable_saveditems_saved));
            saveButton.setTitle(getString(R.string.action_button_title_saved_product));
        } else {
            saveButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_saveable_saveditems_normal));
            saveButton.setTitle(getString(R.string.action_button_title_save_product));
            // A product that is no longer live can't be newly saved, so the button hides; an
            // already saved one keeps its button so it can be removed.
            if (!product.isLive()) {
                saveButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private List<Product.Attribute> getAttributesToDisplay() {
        // Names in the resource array must match enum constants; Enums.stringConverter uses
        // valueOf, so an unknown name throws IllegalArgumentException. Lists.transform returns a
        // lazy view that converts on each iteration.
        String[] attrNames = getResources().getStringArray(R.array.productAttributeNames);
        return Lists.transform(Arrays.asList(attrNames),
                Enums.stringConverter(Product.Attribute.class));
    }

    /**
     * Attributes with hardcoded values when attribute value is missing.
     */
    private Map<Product.Attribute, Uri> getHardcodedAttributeUris() {
        // A blank resource means no fallback. Otherwise the safety datasheet button is kept even
        // when the product lacks that attribute, and a click opens this URL.
        String hardcodedSafetyDatasheetURL = getResources().getString(R.string.hardcodedSafetyDatasheetURL).trim();
        if (hardcodedSafetyDatasheetURL.length() > 0) {
            return ImmutableMap.of(Product.Attribute.SAFETY_DATASHEET_URL, Uri.parse(hardcodedSafetyDatasheetURL));
        }
        return ImmutableMap.of();
    }

    private void populateProductAttributes(List<Product.Attribute> attributes) {
        boolean packshotAdded = false;

        for (Product.Attribute attr : attributes) {
            // Both packshot attributes map to the single packshot row; every other attribute may
            // produce zero, one or several rows.
            if (attr != Product.Attribute.MEDIUM_PACKSHOT_URL && attr != Product.Attribute.LARGE_PACKSHOT_URL) {
                List<View> detailViews = getDetailAttributeViews(attr);
                for (View v : detailViews) {
                    attributeLayout.addView(v);
                }
            } else {
                // Throws IllegalStateException if the list has a second packshot entry, since the
                // buttons and image view can be bound only once.
                Preconditions.checkState(!packshotAdded, "Misconfiguration issue: there should not be more than one packshot entry for product attributes");
                attributeLayout.addView(createPackshotView(attributeLayout));
                packshotAdded = true;
            }
        }

    }

    private View createPackshotView(ViewGroup parent) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.product_packshot, parent, false);
        setupPackshotViews(v);
        return v;
    }

    private boolean canLoadSKUs() {
        // An empty commerceDomain string turns commerce off. This check gates both the
        // add-to-basket button and the hiding of choose-colour.
        return !getString(R.string.commerceDomain).isEmpty();
    }

    /**
     * Fields set here are read by updateColour, onViewCreated and the click listeners. The
     * add-to-basket button keeps its layout visibility unless commerce is enabled.
     */
    private void setupPackshotViews(View v) {
        chooseColourButton = (CooperActionButton) v.findViewById(R.id.choose_colour_button);
        launchVisualizerButton = (CooperActionButton) v.findViewById(R.id.launch_visualizer_button);
        CooperActionButton addToBasketButton = (CooperActionButton) v.findViewById(R.id.add_to_basket_button);
        productColourView = (PaintColourView) v.findViewById(R.id.productColour);
        productImageView = (ImageView) v.findViewById(R.id.productImage);
        if (canLoadSKUs()) {
            addToBasketButton.setVisibility(View.VISIBLE);
        }
        addToBasketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.transitionToFragment(ProductSkuGridFragment.newInstance(product, specialOfferSkuItemId));
            }
        });
        View.OnClickListener chooseColourClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseColour();
            }
        };
        chooseColourButton.setOnClickListener(chooseColourClickListener);
        // Tapping the colour swatch opens the picker just as the button does.
        productColourView.setOnClickListener(chooseColourClickListener);
        launchVisualizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads colour at click time. updateColour shows this button only for a colour
                // other than NONE, so the currently shown colour is launched.
                LaunchInfo launchInfo = LaunchInfo.newChooserInstance(Lists.newArrayList(colour.getId()));
                LaunchingActivity.launchVisualizer(getActivity(), launchInfo);
            }
        });
        v.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProduct();
            }
        });
    }

    /**
     * @return list of attributes to display and filter out attributes with no value.
     */
    private List<Product.Attribute> getFilteredAttributes() {
        List<Product.Attribute> attrs = getAttributesToDisplay();
        Map<Product.Attribute, Uri> hardcodedUris = getHardcodedAttributeUris();
        List<Product.Attribute> filteredAttributes = Lists.newArrayList();
        final boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);
        for (Product.Attribute attr : attrs) {
            final boolean isPackShot = attr == Product.Attribute.LARGE_PACKSHOT_URL || attr == Product.Attribute.MEDIUM_PACKSHOT_URL;
            final boolean isPromotions = attr == Product.Attribute.PROMOTIONS_URL;
            // Example: on a large screen LARGE_PACKSHOT_URL is dropped; on a phone it is kept even
            // without a value because its row holds the buttons. PROMOTIONS_URL is kept even
            // without a value. Other attributes need a product value or a hardcoded URI.
            boolean displayOnPlatform = !(isLargeScreen && isPackShot); // we don't want packshot on large screens
            if (displayOnPlatform && ((!isLargeScreen && isPackShot) || isPromotions
                    || product.hasAttributeValue(attr) || hardcodedUris.containsKey(attr))) {
                filteredAttributes.add(attr);
            }
        }
        return filteredAttributes;
    }

    private List<View> getDetailAttributeViews(Product.Attribute attr) {
        List<View> detailViews = Lists.newArrayList();
        // Datasheet and website attributes become buttons, one per URL. A null list still yields
        // one button whose click falls back to a configured URL. Other attributes become one text
        // row, or none when the value is null.
        if (attr.isDatasheetAttribute() || attr.isWebsiteUrlAttribute()) {
            List<String> attrValues = product.getAttributeValues(attr);
            if (attrValues == null) {
                detailViews.add(createUrlButtonView(attr, null, ""));
            } else {
                // The letter suffix is added only when there are several values: three URLs give
                // titles "X A", "X B" and "X C", while a single URL gets no suffix.
                char optionalPdfPageLetter = 'A';
                for (String attrValue : attrValues) {
                    if (attrValues.size() > 1) {
                        View v = createUrlButtonView(attr, attrValue, String.format(" %s", optionalPdfPageLetter));
                        detailViews.add(v);
                        optionalPdfPageLetter++;
                    } else {
                        View v = createUrlButtonView(attr, attrValue, "");
                        detailViews.add(v);
                    }
                }
            }
        } else {
            String attrValue = product.getAttributeValue(attr);
            if (attrValue != null) {
                View v = createAttributeView(attr, attrValue);
                detailViews.add(v);
            }
        }
        return detailViews;
    }

    private View createUrlButtonView(final Product.Attribute attr, final String url, final String attrTitleSuffix) {
        // The suffix is concatenated into the title, so an empty string means no suffix.
        Preconditions.checkNotNull(attrTitleSuffix, "Title suffix cannot be null - use empty String instead");
        View detailAttrView = LayoutInflater.from(getActivity()).inflate(R.layout.product_details_attribute_item, attributeLayout, false);
        String attrTitle = getLocalizedTitleForAttribute(attr);
        Button viewDatasheetButton = (Button) detailAttrView.findViewById(R.id.button);
        ImageView attrIcon = (ImageView) detailAttrView.findViewById(R.id.icon);
        TextView attrTitleView = (TextView) detailAttrView.findViewById(R.id.title);
        TextView attrDescriptionView = (TextView) detailAttrView.findViewById(R.id.description);
        viewDatasheetButton.setVisibility(View.VISIBLE);
        attrIcon.setVisibility(View.GONE);
        attrTitleView.setVisibility(View.GONE);
        attrDescriptionView.setVisibility(View.GONE);
        viewDatasheetButton.setText(String.format("%s%s", attrTitle, attrTitleSuffix));
        // url may be null here; downloadAndShowDetailsPDF then opens a fallback URI instead of
        // downloading.
        viewDatasheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAndShowDetailsPDF(url, attr);
            }
        });
        return detailAttrView;
    }

    private void downloadAndShowDetailsPDFAfterPermissionsRequest() {
        // Does nothing when no request was cached before the permission prompt.
        if (cachedPdfUrl != null) {
            downloadAndShowDetailsPDF(cachedPdfUrl, cachedAttribute);
        }
    }

    private void downloadAndShowDetailsPDF(String url, Product.Attribute attr) {
        // Without write access, the request is stored and the permission dialog shown, and
        // onRequestPermissionsResult replays it on grant. A denial leaves the fields set until a
        // later tap overwrites them.
        if (ContextCompat.checkSelfPermission(getActivity(),
                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            cachedPdfUrl = url;
            cachedAttribute = attr;
            // This request code must match the one checked in onRequestPermissionsResult.
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 10007);
            return;
        }
        // Cleared before proceeding so a later grant does not replay a request that already ran.
        cachedPdfUrl = null;
        cachedAttribute = null;
        if (url == null) {
            Uri attrUri;
            // Website attributes fall back to the brandPromotionsUrl string, others to the
            // hardcoded map. checkNotNull throws when an attribute without a value has no map
            // entry.
            if (attr.isWebsiteUrlAttribute()) {
                attrUri = Preconditions.checkNotNull(Uri.parse(getString(R.string.brandPromotionsUrl)), "Attribute must be defined in configuration.");
            } else {
                attrUri = Preconditions.checkNotNull(getHardcodedAttributeUris().get(attr),
                        "Attribute must be in the hardcoded attribute URIs map when the attribute value is null");
            }
            // Hands the URI to whichever app handles ACTION_VIEW; this path does no download or
            // PDF handling.
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(attrUri);
            startActivity(intent);
        } else {
            // The download is labelled with the attribute's localized title. On completion the
            // bytes are saved under the same fixed file name every time, then opened.
            DownloadDataHandler dataHandler = new DownloadDataHandler(mainThreadExecutor, getActivity(), getLocalizedTitleForAttribute(attr)) {
                @Override
                public void onDownloadComplete(byte[] data) {
                    String pdfFilePath = PDFTools.savePDFFile(ProductDetailsFragment.this.getActivity(), data, PDF_FILE_NAME);
                    ProductDetailsFragment.this.getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "OpenPDF", null);
                    PDFTools.openLocalPDF(ProductDetailsFragment.this.getActivity(), pdfFilePath,
                            ProductDetailsFragment.this.getAnalytics());
                }
            };
            webClient.get(url, dataHandler);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked because exactly one permission is requested.
        if (requestCode == 10007 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadAndShowDetailsPDFAfterPermissionsRequest();
        }
    }

    private View createAttributeView(Product.Attribute attr, String attrValue) {
        View detailAttrView = LayoutInflater.from(getActivity()).inflate(R.layout.product_details_attribute_item, attributeLayout, false);
        String attrTitle = getLocalizedTitleForAttribute(attr);
        int attrIconRes = getIconResourceForAttribute(attr);
        Button viewDatasheetButton = (Button) detailAttrView.findViewById(R.id.button);
        ImageView attrIcon = (ImageView) detailAttrView.findViewById(R.id.icon);
        TextView attrTitleView = (TextView) detailAttrView.findViewById(R.id.title);
        TextView attrDescriptionView = (TextView) detailAttrView.findViewById(R.id.description);
        viewDatasheetButton.setVisibility(View.GONE);
        attrIcon.setVisibility(View.VISIBLE);
        attrTitleView.setVisibility(View.VISIBLE);
        attrDescriptionView.setVisibility(View.VISIBLE);
        attrDescriptionView.setText(attrValue);
        // 0 from getIconResourceForAttribute means no icon is mapped, so the icon view is hidden.
        if (attrIconRes != 0) {
            attrIcon.setImageResource(attrIconRes);
        } else {
            attrIcon.setVisibility(View.GONE);
        }
        // An empty or blank title hides the title view instead of leaving a blank line.
        if (attrTitle.trim().length() > 0) {
            attrTitleView.setText(attrTitle);
        } else {
            attrTitleView.setVisibility(View.GONE);
        }
        return detailAttrView;
    }

    private int getIconResourceForAttribute(Product.Attribute attribute) {
        Integer iconId = attrIcons.get(attribute);
        // Attributes missing from the map give 0, the value createAttributeView treats as no icon;
        // returning 0 also avoids unboxing a null Integer.
        return iconId == null ? 0 : iconId;
    }

    private String getLocalizedTitleForAttribute(Product.Attribute attribute) {
        Integer titleId = attrTitles.get(attribute);
        if (titleId == null) {
            Log.e(TAG, "No localized title for attribute " + attribute + ".");
            // With an empty string, createAttributeView hides the title and createUrlButtonView
            // shows only the suffix.
            return "";
        } else {
            return getString(titleId);
        }
    }
}
