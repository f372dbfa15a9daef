/*
 * Builds the connect screen. It shows the app version, and a newsletter signup that is hidden when
 * the newsletter account controller cannot register. It also offers a feedback email prefilled
 * with app and device details, and a hotline button that is hidden when the device cannot call or
 * the number resource is blank. There are buttons for the legal, acknowledgements and settings
 * pages, and a social buttons grid fed from socialInteractions. Each button starts another
 * activity. The injected fields must be set before onViewCreated, which reads both of them.
 */
package com.norsazo.cooper.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RawRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsazo.cooper.PackageInformation;
import com.norsazo.cooper.R;
import com.norsazo.cooper.account.AccountControllerFactory;
import com.norsazo.cooper.account.AccountType;
import com.norsazo.cooper.account.RegistrationActivity;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.Telephony;
import com.norsazo.cooper.infrastructure.HTMLViewActivity;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;

import javax.inject.Inject;

public class ConnectFragment extends BaseFragment {

    @Inject
    SocialInteractions socialInteractions;

    @Inject
    AccountControllerFactory accountControllerFactory;

    @Override
    public String getTitle() {
        return getString(R.string.title_tab_connect);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater localInflater = LayoutInflater.from(getActivity());
        return localInflater.inflate(R.layout.fragment_connect_with_us, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.version_text_view)).setText(getFormattedVersion());
        // Only the layout is hidden; the signup button inside it still gets its click listener
        // below.
        if (!accountControllerFactory.getAccountControllerWithType(AccountType.NEWSLETTER).canRegister()) {
            view.findViewById(R.id.newsletter_signup_layout).setVisibility(View.GONE);
        }

        view.findViewById(R.id.newsletter_signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewsletterSignup();
            }
        });

        view.findViewById(R.id.share_feedback_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });

        final String hotlineNumber = getString(R.string.hotlinePhoneNumber);
        // A hotline string that is empty or only whitespace counts as no number, so the button is
        // hidden just as on devices that cannot place calls.
        if (Telephony.deviceCanMakePhoneCalls(getActivity()) && hotlineNumber.trim().length() > 0) {
            view.findViewById(R.id.call_hotline_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(Telephony.getDialIntent(hotlineNumber));
                }
            });
        } else {
            // The user device does not have telephony options
            view.findViewById(R.id.call_hotline_button).setVisibility(View.GONE);
        }

        view.findViewById(R.id.button_legal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLegal();
            }
        });

        view.findViewById(R.id.button_acknowledgements).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAcknowledgements();
            }
        });

        view.findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettings();
            }
        });

        final SocialButtonsGridView socialButtonsGridView = (SocialButtonsGridView) view.findViewById(R.id.social_buttons_grid);
        // The grid replaces any buttons it had with one button per interaction in this list.
        socialButtonsGridView.setSocialInteractions(socialInteractions.getSocialInteractions());
    }

    private String getFormattedVersion() {
        final String version = PackageInformation.getVersionNumber(getActivity());
        final int buildNumber = PackageInformation.getBuildNumber(getActivity());
        // Locale.US keeps the build number in ASCII digits whatever the device locale, giving text
        // such as "2.3.1  (45)" with two spaces before the bracket.
        return String.format(Locale.US, "%s  (%d)", version, buildNumber);
    }

    /**
     * Allows users to sign up for newsletters.
     */
    private void showNewsletterSignup() {
        startActivity(RegistrationActivity.getIntent(getActivity(), AccountType.NEWSLETTER));
    }

    /**
     * Opens an email to send feedback, pre-filled with app and device details.
     */
    private void sendFeedback() {
        String packageName = getActivity().getPackageName();
        String deviceID = Analytics.getDeviceDescription();
        String version = getFormattedVersion();
        // Locale.toString gives a form such as "en_GB", or just "en" when no country is set.
        String languageCode = Locale.getDefault().toString();

        String emailBodyText = getString(R.string.feedback_email_body);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedbackEmailAddress)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));
        // The details lines come first, then two blank lines, then the localised body text.
        String message = "app-id: " + packageName + "\n" +
                "device-id: " + deviceID + "\n" +
                "v: " + version + "\n" +
                "lang: " + languageCode + "\n\n\n" +
                emailBodyText + "\n\n";
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.setType("plain/text");

        // Send analytics immediately, before leaving for the email activity
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "EmailFeedbackPressed", null);
        // Pushes the queued event out right away instead of waiting for the usual dispatch, before
        // the email app takes over.
        getAnalytics().dispatchNow();

        startActivity(emailIntent);
    }

    @RawRes
    int rawIdForName(String name) {
        // Resources.getIdentifier returns 0 when the package has no raw resource with this name.
        return getResources().getIdentifier(name, "raw", getActivity().getPackageName());
    }

    /**
     * Display the contents of the raw resource with the name "legal".
     */
    private void showLegal() {
        Intent intent = HTMLViewActivity.createIntent(getActivity(), getString(R.string.connect_legal), rawIdForName("legal"));
        startActivity(intent);
    }

    /**
     * Display the acknowledgements page.
     */
    private void showAcknowledgements() {
        Intent intent = HTMLViewActivity.createIntent(getActivity(), getString(R.string.connect_acknowledgements),
                R.raw.acknowledgements);
        // The width and height template parameters are passed under the "Template Parameters"
        // extra only when a raw resource named "brands" exists.
        if (rawIdForName("brands") != 0) {
            intent.putExtra("Template Parameters", new ImmutableMap.Builder<String, Object>()
                    .put("brands_width", 287)
                    .put("brands_height", 143)
                    .build());
        }

        startActivity(intent);
    }

    private void showSettings() {
        startActivity(new Intent(getActivity(), ApplicationSettingsActivity.class));
    }

    @Override
    public String getAnalyticsName() {
        return "Connect";
    }
}
