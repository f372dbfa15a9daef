/*
 * Shows the payment page in a WebView with JavaScript enabled and reports each page load on the
 * Otto bus. The URL arrives through the arguments bundle that createArgsBundle builds, so the
 * fragment must be given those arguments before its view is created. A subscriber can watch the
 * posted URLs to detect when the order is complete.
 */
package com.norsazo.cooper.ordertesters;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.squareup.otto.Bus;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public class PaymentFragment extends BaseFragment {
    @Inject
    Bus bus;

    private WebView webview;
    /**
     * The bundle key shared by createArgsBundle and onCreateView.
     */
    private static final String PAYMENT_URL_ARG = "Payment URL";

    public static Bundle createArgsBundle(String url) {
        Bundle result = new Bundle();
        result.putString(PAYMENT_URL_ARG, url);
        return result;
    }

    /**
     * Posted once for each page the WebView starts loading, carrying that page's URL.
     */
    public static class PaymentStartedLoadingUrlEvent {
        public final String url;
        public PaymentStartedLoadingUrlEvent(String url) {
            this.url = url;
        }
    }

    @Override
    public String getAnalyticsName() {
        return "TestersPayment";
    }

    @Override
    public String getTitle() {
        return this.getString(R.string.title_testers_payment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_testers_payment, container, false);

        // The arguments must exist and contain the URL key; otherwise paymentUrl is null and the
        // length check below throws.
        final String paymentUrl = getArguments().getString(PAYMENT_URL_ARG);

        final RelativeLayout loadingLayout = (RelativeLayout) result.findViewById(R.id.loading_layout);

        this.webview = (WebView) result.findViewById(R.id.payment_webview);
        this.webview.getSettings().setJavaScriptEnabled(true);
        this.webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every navigation inside the WebView is posted, including redirects, so the
                // activity can catch the order-completion URL.
                bus.post(new PaymentStartedLoadingUrlEvent(url));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hide the loading indicator
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        });

        // An empty URL loads nothing, so onPageFinished never runs and the loading overlay stays
        // visible.
        if (paymentUrl.length() > 0) {
            this.webview.loadUrl(paymentUrl);
        }

        return result;
    }


}
