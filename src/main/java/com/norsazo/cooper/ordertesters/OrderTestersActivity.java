/*
 * Decides, through static helpers, whether testers are ordered in the app, on an external website
 * or not at all, and runs the in-app ordering as a modal sequence of fragments. The order is
 * choose testers, then terms and conditions, then delivery details if the basket needs them, then
 * payment, then order complete. Each fragment reports that it is done by posting an event on the
 * Otto bus, and the matching @Subscribe handler here swaps in the next fragment through
 * showSherlockFragment. The payment option chosen in the first step is kept in a field, passed to
 * the basket's queries and saved across recreation.
 */
package com.norsazo.cooper.ordertesters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.cooper.infrastructure.NetworkReceiver;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Map;

import javax.inject.Inject;

public class OrderTestersActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {
    @Inject
    Bus bus;

    @Inject
    ShoppingBasket basket;


    @Override
    public String getAnalyticsName() {
        // Null, because the sub-activities track their individual views.
        return null;
    }

    @Override
    public boolean isModalWorkflow() {
        return true;
    }

    /**
     * The result of the configuration checks in getTesterOrderingAbility, which tries them in a
     * fixed priority order.
     */
    public enum TesterOrderingAbility {
        LOCAL_ORDER_PREPARATION,
        GENERIC_WEBSITE,
        COLOUR_SPECIFIC_WEBSITE,
        NONE,
    }

    /**
     * A URL resource that is empty or only whitespace, such as "  ", trims to length 0 and is
     * reported as null, meaning no external ordering.
     */
    private static String getExternalSampleOrderingURL(Context ctx) {
        String url = ctx.getString(R.string.sampleOrderingURL);
        url = url.trim();
        return url.length() == 0 ? null : url;
    }

    private static boolean supportsExternalSampleOrdering(Context ctx) {
        return getExternalSampleOrderingURL(ctx) != null;
    }

    private static boolean supportsExternalSampleOrderingForSpecificColour(Context ctx, Colour c) {
        // Both conditions must hold: the colour has its own URL and the resource flag allows
        // colour URLs for tester ordering.
        return c.getUrl() != null && ctx.getResources().getBoolean(R.bool.isColourShareURLForTesterOrdering);
    }

    private static boolean supportsInternalSampleOrdering(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.showSampleOrdering);
    }

    /**
     * The first matching check wins. For example, with showSampleOrdering false, a colour URL
     * present and the flag true, the result is COLOUR_SPECIFIC_WEBSITE even when a generic
     * ordering URL is also configured.
     */
    public static TesterOrderingAbility getTesterOrderingAbility(Context ctx, Colour c) {
        TesterOrderingAbility result;

        if (supportsInternalSampleOrdering(ctx)) {
            result = TesterOrderingAbility.LOCAL_ORDER_PREPARATION;
        } else if (supportsExternalSampleOrderingForSpecificColour(ctx, c)) {
            result = TesterOrderingAbility.COLOUR_SPECIFIC_WEBSITE;
        } else if (supportsExternalSampleOrdering(ctx)) {
            result = TesterOrderingAbility.GENERIC_WEBSITE;
        } else {
            result = TesterOrderingAbility.NONE;
        }

        return result;
    }

    public static TesterOrderingAbility getTesterOrderingAbility(Context ctx) {
        return getTesterOrderingAbility(ctx, Colour.NONE);
    }

    /**
     * Starts the in-app workflow directly, or asks for confirmation before opening a browser. For
     * NONE it does nothing.
     */
    public static void startOrderingTesters(final Context ctx, final Analytics analytics, final Colour c) {
        switch (getTesterOrderingAbility(ctx, c)) {
            case LOCAL_ORDER_PREPARATION:
                analytics.trackEvent(Analytics.EventCategory.BUTTON, "OrderTesters", "ActionBarItem");
                ctx.startActivity(createIntent(ctx));
                return;
            case COLOUR_SPECIFIC_WEBSITE:
            case GENERIC_WEBSITE:
                AlertDialog.Builder alert = AlertDialogs.newCustomTitleBuilder(ctx, ctx.getString(R.string.menu_order_testers_item),
                        android.R.drawable.ic_dialog_info);
                alert.setMessage(R.string.alert_message_external_tester_ordering);
                // A null listener makes the negative button just dismiss the dialog.
                alert.setNegativeButton(R.string.alert_neg_button_external_tester_ordering, null);
                alert.setPositiveButton(R.string.alert_pos_button_external_tester_ordering, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The event label is always the generic URL from resources, even when the
                        // colour's own URL is the one opened below.
                        analytics.trackEvent(Analytics.EventCategory.BUTTON, "VisitSampleOrderingWebsite", getExternalSampleOrderingURL(ctx));
                        // dispatchNow is called before startActivity so the tracked event is sent
                        // even if the app then goes to the background.
                        analytics.dispatchNow();    // Ensure it gets posted even if we leave the app.
                        // The colour's own URL is used whenever it is non-null, including in the
                        // GENERIC_WEBSITE case. Otherwise the generic resource URL is parsed.
                        Uri url = Uri.parse(c.getUrl() == null ? getExternalSampleOrderingURL(ctx) : c.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        ctx.startActivity(intent);
                    }
                });
                alert.create().show();
                return;
            default:
                return;
        }
    }

    public static void startOrderingTesters(Context ctx, Analytics analytics) {
        startOrderingTesters(ctx, analytics, Colour.NONE);
    }

    /**
     * Set in onCreate from a resource and used as the prefix of the payment URL.
     */
    private Uri baseUri;
    /**
     * Tracks the fragment currently in rootViewGroup so that onPrepareOptionsMenu can tell which
     * step is showing.
     */
    private Fragment currentFragment;

    private static final String STATE_PAYMENT_OPTION = "paymentOption";

    /**
     * Stays null until ChooseTestersFinishedEvent arrives, or until it is restored from the saved
     * state.
     */
    private ShoppingBasket.PaymentOption paymentOption;

    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, OrderTestersActivity.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_testers);

        baseUri = Uri.parse(getString(R.string.sampleOrderingBaseURL));

        // On recreation the fragment manager restores the fragments itself, so only paymentOption
        // has to be read back. The first fragment is not put on the back stack, so pressing back
        // from it leaves the activity.
        if (savedInstanceState == null) {
            this.showSherlockFragment(new ChooseTestersFragment(), R.string.title_testers_order_testers, false);
        } else {
            paymentOption = (ShoppingBasket.PaymentOption) savedInstanceState.getSerializable(STATE_PAYMENT_OPTION);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_PAYMENT_OPTION, paymentOption);
    }

    /**
     * Menu items are shown only while the choose-testers step is visible. The order-testers item
     * is always hidden, because the user is already inside that workflow.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean isChooseTestersVisible = currentFragment instanceof ChooseTestersFragment;

        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(isChooseTestersVisible);
        }
        MenuItem orderTesterItem = menu.findItem(R.id.menu_orderitems);
        if (orderTesterItem != null) {
            orderTesterItem.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering while paused means events posted on the bus before onResume do not reach
        // these handlers.
        this.bus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.bus.register(this);

        // Refreshes the current fragment, because onBackStackChanged does not run when the
        // activity is resumed or recreated.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.rootViewGroup);
        supportInvalidateOptionsMenu();
    }

    private void showSherlockFragment(Fragment fragment, int breadCrumbTitle, boolean addToBackStack) {
        // A null fragment fails both checks and nothing is shown.
        if (fragment instanceof Fragment || fragment instanceof ListFragment) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // replace removes whatever fragment rootViewGroup holds, so only one step is ever
            // displayed at a time.
            transaction.replace(R.id.rootViewGroup, fragment);

            // The breadcrumb title stored here is read back as the activity title in
            // onBackStackChanged.
            transaction.setBreadCrumbTitle(breadCrumbTitle);

            if (addToBackStack) {
                transaction.addToBackStack(null);
            }

            // commit only schedules the transaction, so the executePendingTransactions call below
            // makes the swap finish before this method returns.
            transaction.commit();

            // Apply the transaction right away
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Builds the payment URL by appending, in the map's iteration order, each basket parameter for
     * the current payment option to baseUri as an encoded query parameter. For example, a base of
     * .../order with the entry k=v gives .../order?k=v.
     */
    private String getPaymentUrl() {
        Map<String, String> queryStringParameters = basket.getQueryStringParameters(paymentOption);

        Uri.Builder uriBuilder = baseUri.buildUpon();

        for (Map.Entry<String, String> entry : queryStringParameters.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return uriBuilder.build().toString();
    }

    private void showPaymentFragment() {
        final PaymentFragment fragment = new PaymentFragment();

        fragment.setArguments(PaymentFragment.createArgsBundle(getPaymentUrl()));

        showSherlockFragment(fragment, R.string.title_testers_payment, true);
    }

    private void showDeliveryDetailsFragment() {
        showSherlockFragment(new DeliveryDetailsFragment(), R.string.title_testers_delivery_details, true);
    }

    /**
     * Set once the confirmation screen is shown and never cleared. From then on, back closes the
     * whole activity instead of popping to the payment page.
     */
    private boolean showingOrderComplete = false;

    private void showOrderCompleteFragment(String orderId) {
        showingOrderComplete = true;
        final OrderCompleteFragment fragment = new OrderCompleteFragment();

        fragment.setArguments(OrderCompleteFragment.createArgsBundle(orderId));

        showSherlockFragment(fragment, R.string.title_testers_complete, true);
    }

    /**
     * INVISIBLE hides the overlay but keeps its space in the layout.
     */
    @Subscribe
    public void onConnectivityChanged(NetworkReceiver.NetworkStatusEvent event) {
        final RelativeLayout noConnectivityLayout = (RelativeLayout) findViewById(R.id.noConnectivityLayout);

        if (event.isConnected()) {
            noConnectivityLayout.setVisibility(View.INVISIBLE);
        } else {
            noConnectivityLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onChooseTestersFinished(ChooseTestersFragment.ChooseTestersFinishedEvent event) {
        this.paymentOption = event.paymentOption;

        // This step is added to the back stack, so back returns to choosing testers.
        this.showSherlockFragment(new TermsAndConditionsFragment(), R.string.title_testers_terms_and_conditions, true);
    }

    @Subscribe
    public void onTermsAndConditionsFinished(TermsAndConditionsFragment.TermsAndConditionsFinishedEvent event) {
        // Any value other than the two handled here is ignored.
        if (event == TermsAndConditionsFragment.TermsAndConditionsFinishedEvent.TERMS_ACCEPTED) {
            if (this.basket.areDeliveryDetailsNeeded(this.paymentOption)) {
                showDeliveryDetailsFragment();
            } else {
                showPaymentFragment();
            }
        } else if (event == TermsAndConditionsFragment.TermsAndConditionsFinishedEvent.TERMS_DECLINED) {
            // Declining pops the terms screen and returns to the choose-testers step.
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Fires for every page the payment WebView starts loading. Only a URL from which the basket
     * extracts a non-null order id moves the workflow on to the confirmation step.
     */
    @Subscribe
    public void onPaymentStartedLoadingUrl(PaymentFragment.PaymentStartedLoadingUrlEvent event) {
        final String orderId = basket.orderIdFromUrl(event.url);

        if (orderId != null) {
            showOrderCompleteFragment(orderId);
        }
    }

    @Subscribe
    public void onDeliveryDetailsFinished(DeliveryDetailsFragment.DeliveryDetailsFinishedEvent event) {
        // The delivery address must be stored in the basket before showPaymentFragment, because
        // getPaymentUrl reads the basket's parameters when it builds the URL.
        this.basket.setDeliveryAddress(event.getDeliveryAddress());
        this.showPaymentFragment();
    }

    @Subscribe
    public void onOrderCompleteFinished(OrderCompleteFragment.OrderCompleteFinishedEvent event) {
        // The event's contents are not used, which is why onBackPressed can pass null.
        finish();
    }

    @Override
    public void onBackStackChanged() {
        // With an empty back stack topIndex is -1 and the default title is used. With one entry it
        // is 0, and that entry's breadcrumb title is shown.
        int topIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;

        if (topIndex >= 0) {
            setTitle(getSupportFragmentManager().getBackStackEntryAt(topIndex).getBreadCrumbTitle());
        } else {
            setTitle(R.string.title_testers_order_testers);
        }

        currentFragment = getSupportFragmentManager().findFragmentById(R.id.rootViewGroup);

        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // If the confirmation screen is displayed, close the whole workflow
        if (showingOrderComplete) {
            // Passing null is harmless because the handler ignores its argument and just finishes.
            onOrderCompleteFinished(null);
        } else {
            super.onBackPressed();
        }
    }
}
