/*
 * Shows the special-offers web page in a WebView loaded from the path built by uriFactory, with a
 * loading/error overlay driven by the State value. Every link tap is caught. A brand or
 * searchString link opens a product list of the matching codes from productRepo. A code link for a
 * known product opens product details. Anything else goes to an external app through ACTION_VIEW.
 * The WebView's history is saved when the view is destroyed and restored when this same fragment
 * object builds its view again, unless the last state was ERROR, in which case the page is loaded
 * from scratch.
 */
package com.norsazo.cooper.commerce.specialoffers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.commerce.UriFactory;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.cooper.product.ProductListFragment;
import com.norsazo.product.ProductRepository;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SpecialOffersFragment extends BaseFragment {
    private static final String TAG = "SpecialOffersFragment";
    private WebView webView;
    /**
     * Filled only in onDestroyView and kept in this field, not in the saved instance state, so it
     * is reused only while the same fragment object lives.
     */
    private Bundle webViewState;
    /**
     * Null until the first setState. It only changes while a view exists, and once ERROR it stays
     * so until the next LOADING.
     */
    private State state;

    @Inject
    UriFactory uriFactory;

    @Inject
    ProductRepository productRepo;

    private enum State {
        LOADING,
        PAGE_LOADED,
        ERROR
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_fragment_special_offers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater cloneInContext = LayoutInflater.from(getActivity());
        return cloneInContext.inflate(R.layout.fragment_special_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Also fires after a failed load; setState ignores PAGE_LOADED while the state is
                // ERROR, so the error overlay stays.
                setState(State.PAGE_LOADED);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                setState(State.ERROR);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Click on a special offer link
                getAnalytics().trackEvent(Analytics.EventCategory.COMMERCE, "ClickedSpecialOfferLink", url);

                Uri uri = Uri.parse(url);

                // Null when the link is not a search/brand link or when the search matched no
                // products, so the next checks run.
                List<String> productCodes = getProductCodesForUri(uri);

                // Otherwise check if it's a single product link
                if (productCodes != null) {
                    listener.transitionToFragment(ProductListFragment.newInstance(productCodes));
                } else if (shouldShowProduct(uri)) {
                    showProduct(uri);
                } else {
                    // Not a product, so open externally
                    getAnalytics().trackEvent(Analytics.EventCategory.COMMERCE, "OpenSpecialOfferLinkExternally", url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                // Returning true stops the WebView from navigating itself, so each tapped link is
                // handled only by the branches above.
                return true;
            }
        });

        // A saved state from a failed load is not restored; the offers page is requested again
        // instead.
        if (webViewState != null && state != State.ERROR) {
            webView.restoreState(webViewState);
        } else {
            setState(State.LOADING);
            final String homepageUrl = uriFactory.getUriForPath("/api/special-offers").toString();
            webView.loadUrl(homepageUrl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webViewState = new Bundle();
        // The webView field still points at the old view here, so its history can be captured
        // before the view is dropped.
        webView.saveState(webViewState);
    }

    private void setState(State state) {
        // WebView callbacks can arrive after the view is destroyed; with no view there is nothing
        // to update, and the state is left unchanged.
        if (getView() == null) {
            return;
        }

        // If an error occurred, don't show the page as loaded when it may have loaded some content in the background
        if (state == State.PAGE_LOADED && this.state == State.ERROR) {
            return;
        }

        this.state = state;

        ViewGroup loadingLayout = getView().findViewById(R.id.loading_layout);
        ProgressBar loadingWheel = getView().findViewById(R.id.loading_wheel);
        TextView loadingText = getView().findViewById(R.id.loading_text);

        WebView webView = getView().findViewById(R.id.web_view);

        String loadingMessage;
        if (state == State.ERROR) {
            loadingMessage = getString(R.string.special_offers_offline_message);
        } else {
            loadingMessage = getString(R.string.commerce_label_loading_text);
        }

        // LOADING shows the overlay with the wheel and loading text. ERROR shows the overlay with
        // the offline text and no wheel. PAGE_LOADED hides the overlay and shows only the web
        // view.
        loadingLayout.setVisibility(state == State.PAGE_LOADED ? View.GONE : View.VISIBLE);
        loadingWheel.setVisibility(state == State.LOADING ? View.VISIBLE : View.GONE);
        loadingText.setText(loadingMessage);

        webView.setVisibility(state == State.PAGE_LOADED ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps each distinct query parameter name to its first value. The parameter names come from
     * Uri.getQueryParameterNames, which throws for opaque URIs, so callers check isOpaque first.
     */
    private Map<String, String> getQueryItems(final Uri uri) {
        return FluentIterable.from(uri.getQueryParameterNames()).toMap(new Function<String, String>() {
            @Override
            public String apply(String key) {
                return uri.getQueryParameter(key);
            }
        });
    }

    private List<String> getProductCodesForUri(Uri uri) {
        List<String> productCodes = null;

        // An opaque URI such as a mailto: link is never a search. A path under /brand/ or a
        // searchString parameter makes it one.
        final boolean isSearchQuery = !uri.isOpaque() && (uri.getPath().startsWith("/brand/") || getQueryItems(uri).containsKey("searchString"));
        if (isSearchQuery) {
            String searchString = getQueryItems(uri).get("searchString");
            if (searchString == null) {
                // With no searchString, the brand name comes from the path, e.g. /brand/Big_Red
                // becomes "Big Red".
                searchString = uri.getPath().replace("/brand/", "").replace("_", " ");
            }
            productCodes = productRepo.getProductCodesForNamesContaining(searchString);

            // No matches is logged and tracked, then turned into null so the link falls through to
            // the single-product or external handling.
            if (productCodes.size() <= 0) {
                getAnalytics().trackEvent(Analytics.EventCategory.ERRORS, "SpecialOfferProductsNotInApp", searchString);
                Log.w(TAG, String.format("No products were found for search term '%s'", searchString));
                productCodes = null;
            }
        }

        return productCodes;
    }

    private boolean shouldShowProduct(Uri uri) {
        // Only hierarchical URIs with a code parameter can open a product. An unknown code is
        // logged and tracked, and returns false.
        String codeIdentifier = uri.isOpaque() ? null : getQueryItems(uri).get("code");
        if (codeIdentifier != null) {
            if (productRepo.getProductByCode(codeIdentifier, Sets.newHashSet()) != null) {
                return true;
            } else {
                getAnalytics().trackEvent(Analytics.EventCategory.ERRORS, "SpecialOfferProductNotInApp", codeIdentifier);
                Log.w(TAG, String.format("No product was found for code '%s'", codeIdentifier));
            }
        }
        return false;
    }

    private void showProduct(Uri uri) {
        final Map<String, String> queryItems = getQueryItems(uri);
        final String code = queryItems.get("code");
        // The itemId parameter is optional and is null when the link lacks it.
        final String externalProductUID = queryItems.get("itemId");
        listener.transitionToFragment(ProductDetailsFragment.newInstance(code, externalProductUID));
    }


    @Override
    public String getAnalyticsName() {
        return "SpecialOffers";
    }
}
