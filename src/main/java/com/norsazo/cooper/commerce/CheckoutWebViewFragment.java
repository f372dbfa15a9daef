/*
 * Shows the checkout pages in a web view opened at the URI from the arguments. Each finished page
 * URL and each load error is passed to the checkout listener. The page history is saved with the
 * instance state and restored when the view is recreated. canGoBack and goBack let the activity
 * route back presses through that history.
 */
package com.norsazo.cooper.commerce;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsazo.cooper.R;

/**
 * The web checkout: shows the online basket page and reports every page it loads to the
 * checkout activity, which finds there when the payment has been made. Back goes through the
 * page history first.
 */
public class CheckoutWebViewFragment extends CheckoutFragment implements CheckoutActivity.Navigable {

    /**
     * Key for the start URI inside this fragment's arguments, set by newInstance.
     */
    private static final String ARG_URI = "com.norsazo.cooper.CHECKOUT_URI";

    private WebView webView;

    public static CheckoutWebViewFragment newInstance(Uri uri) {
        CheckoutWebViewFragment fragment = new CheckoutWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_fragment_checkout_web_view);
    }

    @Override
    public String getAnalyticsName() {
        return "CheckoutWebView";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkout_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reported for every finished page, not only the first one, so the listener sees
                // each step of the checkout.
                checkoutControlListener.onCheckoutWebPageLoaded(Uri.parse(url));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                checkoutControlListener.onCheckoutWebPageReceivedError(errorCode, description);
            }
        });

        // Without a saved page history (or when it can't be restored) the basket page is loaded.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            // Used when there is no saved state or when restoring it fails.
            Uri uri = getArguments().getParcelable(ARG_URI);
            webView.loadUrl(uri.toString());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view can be destroyed while the fragment lives on the back stack, so the state can
        // be saved when there is no web view.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view makes canGoBack return false and makes saving skip the history until
        // the view is created again.
        webView = null;
    }

    @Override
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public void goBack() {
        // The view is null after onDestroyView, so call this only after canGoBack returned true.
        webView.goBack();
    }
}
