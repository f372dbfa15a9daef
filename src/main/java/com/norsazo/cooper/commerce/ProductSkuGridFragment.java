/*
 * Shows a product's SKUs in a sticky-header grid, fetched from a web service, and lets the user
 * pick colours for tintable SKUs and add SKUs to the basket. onCreate loads the product named in
 * the arguments, builds the adapter over the shared productSkus list and starts the fetch. Fetched
 * SKUs are buffered and replace the list only when the fetch completes, and saved colour choices
 * are then applied again. Colour choices are tracked by list index: onChooseColour records the
 * index, receivedPickedColourId writes the result there, and onSaveInstanceState stores an
 * index-to-colour map. Bus events for network reconnection and for updated basket prices trigger
 * refreshSkus, which saves state, clears the list and fetches again.
 */
package com.norsazo.cooper.commerce;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.ErrorEvent;
import com.norsazo.cooper.R;
import com.norsazo.cooper.account.errors.AccountError;
import com.norsazo.cooper.account.errors.NetworkError;
import com.norsazo.cooper.account.errors.ServerSpecifiedError;
import com.norsazo.cooper.animation.ViewAnimator;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.colour.ColourPaletteSelectionDialogFragment;
import com.norsazo.cooper.infrastructure.NetworkReceiver;
import com.norsazo.cooper.product.ColourPickerHelper;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.norsazo.product.ProductSku;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Observer;

public class ProductSkuGridFragment extends BaseFragment implements ColourPaletteSelectionDialogFragment.ColourPaletteSelectionListener,
        ProductSkuGridAdapter.ProductSkuListItemCallbackHandler, ColourPicking.ColourPickingReceiver {

    /**
     * Bundle keys for the index being coloured and for the map of per-index colour choices.
     */
    private static final String SELECTED_SKU_INDEX_STATE = "com.norsazo.cooper.SELECTED_SKU_INDEX";
    private static final String SKU_COLOUR_MAP_STATE = "com.akznobel.cooper.SKU_COLOUR_MAP_STATE";

    @Inject
    SkuService webService;

    @Inject
    ProductRepository productRepo;

    @Inject
    ColourPickerHelper colourPickerHelper;

    @Inject
    ColourDataRepository colourDataRepository;

    @Inject
    DataLocalization dataLocalization;

    @Inject
    LocalBasketRepository localBasketRepository;

    @Inject
    NumberFormat currencyFormatter;

    @Inject
    Bus bus;

    /**
     * The adapter shares this list by reference, so every change here is followed by
     * adapter.notifyDataSetChanged.
     */
    private List<ProductSku> productSkus = Lists.newArrayList();
    private Product product;
    private List<String> availablePaletteIds;
    private ColourPaletteSelectionDialogFragment paletteSelectionDialog;
    private ProductRepository.ProductColourAvailability availability;
    private TextView loadingText;

    private String specialOfferSkuItemId;

    /**
     * Position in productSkus of the SKU whose colour is being picked; indexOf leaves -1 when the
     * SKU is not in the list.
     */
    private int indexForColourSelection;
    private ProgressBar loadingWheel;
    private ProductSkuGridAdapter adapter;
    /**
     * Holds a colour picked while the list was empty; -1 means none is pending, and the next
     * completed fetch applies it.
     */
    private int selectedColourId = -1;

    @Override
    public String getTitle() {
        return getString(R.string.commerce_sku_list_fragment_title);
    }

    /**
     * The product code and special-offer id go into the arguments so that onCreate can rebuild the
     * fragment from them after recreation.
     */
    public static ProductSkuGridFragment newInstance(final Product product, final String specialOfferSkuItemId) {
        final ProductSkuGridFragment fragment = new ProductSkuGridFragment();

        final Bundle args = new Bundle();
        args.putString("com.norsazo.cooper.PRODUCT_CODE", product.getProductCode());
        args.putString("com.norsazo.cooper.SKU_ID", specialOfferSkuItemId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        product = productRepo.getProductByCode(arguments.getString("com.norsazo.cooper.PRODUCT_CODE"), Collections.<Product.Attribute>emptySet());
        specialOfferSkuItemId = arguments.getString("com.norsazo.cooper.SKU_ID");

        availability = colourPickerHelper.getColourAvailability(product);
        availablePaletteIds = colourPickerHelper.getAvailablePaletteIds(getResources().getStringArray(R.array.mainPaletteKeys), product);

        // The adapter is built over the still-empty list before any view exists, so onViewCreated
        // only has to attach it.
        adapter = new ProductSkuGridAdapter(getActivity(), productSkus, specialOfferSkuItemId,
                dataLocalization, currencyFormatter, colourDataRepository, this);

        // Only the index is restored here; the colour map is applied in onCompleted, once SKUs
        // exist to receive it.
        if (savedInstanceState != null) {
            indexForColourSelection = savedInstanceState.getInt(SELECTED_SKU_INDEX_STATE);
        }

        updateSkusFromWebService(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_product_skus, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingText = (TextView) view.findViewById(R.id.loading_text);
        loadingWheel = (ProgressBar) view.findViewById(R.id.loading_wheel);

        StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) view.findViewById(R.id.grid_view);
        // While the list is empty the grid shows the loading layout, which covers both the
        // in-progress load and the no-network message.
        gridView.setEmptyView(view.findViewById(R.id.loading_layout));
        gridView.setAdapter(adapter);

        // The bus is registered only between onViewCreated and onDestroyView, so handlers that
        // touch loadingText run only while the views exist.
        bus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        bus.unregister(this);
    }

    private void updateSkusFromWebService(final Bundle savedInstanceState) {
        // Emissions collect here so the visible list changes only once, on completion, and never
        // holds a partial result.
        final List<ProductSku> receivedSkus = Lists.newArrayList();

        final Observable<Map<String, ProductSku>> skus = webService.getSkus(product.getProductCode());
        skus.subscribe(new Observer<Map<String, ProductSku>>() {
            @Override
            public void onCompleted() {
                // The list is changed in place because the adapter holds this same list object.
                productSkus.clear();
                productSkus.addAll(receivedSkus);

                if (savedInstanceState != null) {
                    // Indices are restored as saved, which assumes the service returns SKUs in the
                    // same order. An index that has gone out of range is skipped.
                    Map<Integer, Integer> savedColours = (Map<Integer, Integer>) savedInstanceState.getSerializable(SKU_COLOUR_MAP_STATE);
                    for (Map.Entry<Integer, Integer> entry : savedColours.entrySet()) {
                        if (entry.getKey() < productSkus.size()) {
                            productSkus.get(entry.getKey()).setColourId(entry.getValue());
                        }
                    }
                }

                // A colour that arrived while the list was empty goes to the remembered index and
                // is then cleared; if the index is out of range, it stays pending.
                if (selectedColourId > -1 && indexForColourSelection >= 0 && indexForColourSelection < productSkus.size()) {
                    productSkus.get(indexForColourSelection).setColourId(selectedColourId);
                    selectedColourId = -1;
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(final Throwable e) {
                final AccountError error;
                // Retrofit failures are converted into the app's AccountError type.
                if (e instanceof RetrofitError) {
                    error = AccountError.fromRetrofitError((RetrofitError) e);
                } else if (e instanceof ServerSpecifiedError) {
                    error = (ServerSpecifiedError) e;
                } else {
                    // Any other failure gives null, which handleError treats as a general error.
                    error = null;
                }
                handleError(error);
            }

            @Override
            public void onNext(final Map<String, ProductSku> response) {
                // Only the map's values are kept, in the map's iteration order, which is the order
                // the saved indices are matched against.
                receivedSkus.addAll(response.values());
            }
        });
    }

    private void handleError(final AccountError error) {
        // On a NetworkError no event is posted and the fragment stays open.
        if (error instanceof NetworkError) {
            // We'll rely on the NetworkReceiver mechanism for error handling - the "loading..."
            // text and loading wheel will be shown.
            return;
        }
        if (error instanceof ServerSpecifiedError) {
            bus.post(new ErrorEvent(getActivity(), ((ServerSpecifiedError) error).getLocalisedErrorDescription(getResources())));
        } else {
            bus.post(new ErrorEvent(getActivity(), getString(R.string.error_message_general_sku_error)));
        }

        // Every non-network error posts an ErrorEvent and then ends this fragment through the
        // listener.
        listener.onFragmentFinished();
    }

    @Subscribe
    public void networkStatusUpdated(final NetworkReceiver.NetworkStatusEvent networkStatus) {
        // On reconnect the loading state comes back, and a fetch runs only if nothing has loaded
        // yet.
        if (networkStatus.isConnected()) {
            loadingText.setText(R.string.commerce_label_loading_text);
            loadingWheel.setVisibility(View.VISIBLE);
            if (productSkus.size() == 0) {
                refreshSkus();
            }
        } else {
            loadingText.setText(R.string.commerce_label_no_network_text);
            loadingWheel.setVisibility(View.GONE);
        }
    }

    public void refreshSkus() {
        // Colour choices are saved into a scratch bundle before the list is cleared, so
        // onCompleted can apply them again by index.
        final Bundle instanceState = new Bundle();
        onSaveInstanceState(instanceState);
        productSkus.clear();
        adapter.notifyDataSetChanged();
        updateSkusFromWebService(instanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(SELECTED_SKU_INDEX_STATE, indexForColourSelection);

        final HashMap<Integer, Integer> selectedColours = Maps.newHashMap();

        // Only SKUs whose colour differs from Colour.NONE are stored, keyed by position; SKUs with
        // colours [none, 7, none] give {1: 7}.
        for (int i = 0; i < productSkus.size(); i++) {
            ProductSku colourSku = productSkus.get(i);
            if (colourSku.getColourId() != Colour.NONE.getId()) {
                selectedColours.put(i, colourSku.getColourId());
            }
        }

        outState.putSerializable(SKU_COLOUR_MAP_STATE, selectedColours);
    }

    private void chooseColour() {
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "ChooseSKUColourPressed", null);
        // Figure out if we need to ask the user to select a palette before sending them to the colour picker.
        if (colourPickerHelper.shouldShowPaletteSelection(availability, availablePaletteIds)) {
            paletteSelectionDialog = ColourPaletteSelectionDialogFragment.newInstance(availablePaletteIds, this);
            paletteSelectionDialog.show(getFragmentManager(), null);
        } else {
            // A null palette id is passed when no palette has to be chosen first.
            transitionToFragmentForPalette(null);
        }
    }

    private void transitionToFragmentForPalette(@Nullable final String paletteId) {
        final Fragment fragment = colourPickerHelper.fragmentForPickingColour(paletteId, product, availability, availablePaletteIds);
        // Marks the picker fragment to return its result, which comes back through
        // receivedPickedColourId.
        ColourPicking.setFragmentShouldProvideColourResult(fragment);
        listener.transitionToFragment(fragment);
    }

    @Override
    public void onCancelPaletteSelection() {
        paletteSelectionDialog.dismiss();
    }

    @Override
    public void onPaletteIdSelected(final String paletteId) {
        paletteSelectionDialog.dismiss();
        transitionToFragmentForPalette(paletteId);
    }

    @Override
    public void onAddToBasket(final View animationView, final ProductSku productSku) {
        // The item is added to the local basket at once, and the menu icons are refreshed only
        // when the animation toward the basket menu item ends.
        localBasketRepository.addBasketItem(productSku);
        ViewAnimator.animateToView(animationView, this.getActivity().findViewById(R.id.menu_orderitems), new ViewAnimator.CompletionListener() {
            @Override
            public void finished() {
                updateMenuIcons();
            }
        });
    }

    @Override
    public void onChooseColour(final ProductSku productSku) {
        // indexOf relies on ProductSku's equals; the index read here is the one
        // receivedPickedColourId writes to.
        indexForColourSelection = productSkus.indexOf(productSku);
        chooseColour();
    }

    @Override
    public void receivedPickedColourId(final int selectedColourId) {
        // If the list is empty, for example during a reload, the colour is held in
        // selectedColourId until the next fetch completes.
        if (productSkus.size() > 0 && indexForColourSelection >= 0) {
            productSkus.get(indexForColourSelection).setColourId(selectedColourId);
        } else {
            this.selectedColourId = selectedColourId;
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public String getAnalyticsName() {
        return "ProductSkuList";
    }

    @Subscribe
    public void onOnlineBasketUpdatedPrices(final DDCOnlineBasketController.OnlineBasketUpdatedPrices updatedOnlineBasket) {
        refreshSkus();
    }
}
