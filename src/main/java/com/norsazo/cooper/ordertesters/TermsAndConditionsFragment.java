/*
 * Shows the testers' terms and conditions, loaded into a web view from a bundled raw resource,
 * with agree and decline buttons. Both buttons use this fragment as their click listener. A click
 * posts the matching finished event on the injected bus so a subscriber can go on or back out, so
 * the bus must be injected before any click.
 */
package com.norsazo.cooper.ordertesters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class TermsAndConditionsFragment extends BaseFragment implements View.OnClickListener {
    public static enum TermsAndConditionsFinishedEvent { TERMS_ACCEPTED, TERMS_DECLINED }

    @Inject
    Bus bus;

    @Override
    public String getTitle() {
        return getString(R.string.title_testers_terms_and_conditions);
    }

    @Override
    public String getAnalyticsName() {
        return "TestersTermsAndConditions";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        view.findViewById(R.id.button_testers_terms_agree).setOnClickListener(this);
        view.findViewById(R.id.button_testers_terms_decline).setOnClickListener(this);

        WebView wv = (WebView) view.findViewById(R.id.webView);
        wv.loadUrl("file:///android_res/raw/terms.html");
        return view;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view ID; clicks from any other view post nothing.
        if (view.getId() == R.id.button_testers_terms_agree) {
            bus.post(TermsAndConditionsFinishedEvent.TERMS_ACCEPTED);
        } else if (view.getId() == R.id.button_testers_terms_decline) {
            bus.post(TermsAndConditionsFinishedEvent.TERMS_DECLINED);
        }
    }
}
