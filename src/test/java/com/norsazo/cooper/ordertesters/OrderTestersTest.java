/*
 * Runs tester orders through the app against a stub sample order server. Each test goes through
 * orderTester, which shows a colour's detail in the home activity, taps its order button and
 * builds an OrderTestersActivity from the intent that home starts. Repeated calls add to one
 * basket, whose colour ids are also kept in the default shared preferences. Further helpers choose
 * card payment, agree to the terms and fill the delivery form. Others read the basket and the
 * price fields of whichever fragment is in the root view group. The server is reset after each
 * test because one test switches it to accept payments.
 */
package com.norsazo.cooper.ordertesters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.colour.ColourDetailFragment;
import com.norsazo.cooper.commerce.Browser;
import com.norsazo.stubserver.SampleOrderServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Ordering colour testers in the app: from a colour's detail into the tester basket, then terms,
 * delivery details, payment and the completed order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderTestersTest {

    /**
     * Colour ids passed to ColourDetailFragment.newInstance; the saved basket string "8,10"
     * checked below is made of these two ids.
     */
    private static final int SAGE_LEAF = 8;
    private static final int HARBOUR_BLUE = 10;

    /**
     * Without this reset, payments accepted in the order-run test would still be accepted in
     * whichever test runs next.
     */
    @After public void resetServer() {
        SampleOrderServer.INSTANCE.reset();
    }

    @Test public void aColoursTesterIsOrderedInTheAppWhenSampleOrderingIsOn() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        OrderTestersActivity order = orderTester(home, SAGE_LEAF);
        assertTrue(shown(order) instanceof ChooseTestersFragment);
        assertEquals(1, testers(order));
    }

    /**
     * Sage Leaf is ordered twice but counted once, so a colour already in the basket is not added
     * again; two testers at £2.00 plus £2.95 post give £4.95.
     */
    @Test public void theTesterBasketHoldsOneTesterPerColourWithItsDeliveryAndTotal() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        orderTester(home, SAGE_LEAF);
        orderTester(home, HARBOUR_BLUE);
        OrderTestersActivity order = orderTester(home, SAGE_LEAF);
        assertEquals(2, testers(order));
        assertEquals("£2.00", text(order, R.id.testers_price));
        assertEquals("£2.95", text(order, R.id.delivery_price));
        assertEquals("£4.95", text(order, R.id.total_price));
        // The ids are kept comma-joined in the order the colours were first added: Sage Leaf (8)
        // before Harbour Blue (10).
        assertEquals("kept for the next start", "8,10",
                PreferenceManager.getDefaultSharedPreferences(home).getString("SavedBasketColours", null));
    }

    @Test public void courierIsOfferedOnlyWhenItIsNoDearerThanThePost() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        OrderTestersActivity order = orderTester(home, SAGE_LEAF);
        RadioGroup delivery = order.findViewById(R.id.delivery_opts_group);
        // With one tester only post is offered, because courier would cost more, as the message
        // says.
        assertEquals("courier £4.95 against post £2.95", 1, delivery.getChildCount());

        // The basket is read straight off the fragment, and the colour repository is the one
        // injected into it, so the added colours come from the data the app itself uses.
        ShoppingBasket basket = ((ChooseTestersFragment) shown(order)).basket;
        ColourDataRepository colours = LaunchedApp.injected(basket, ColourDataRepository.class);
        // Ids 1 to 7 join Sage Leaf, making eight testers in all.
        for (int id = 1; id <= 7; id++) {
            basket.addItem(colours.getColourWithId(id));
        }
        // Two parcels by post cost 2 × £2.95 = £5.90, now dearer than courier at £4.95, so the
        // courier option appears as a second child.
        assertEquals("eight testers go in two parcels", "£5.90", text(order, R.id.delivery_price));
        assertEquals(2, delivery.getChildCount());
        ((RadioButton) delivery.getChildAt(1)).setChecked(true);
        assertEquals("£4.95", text(order, R.id.delivery_price));
        assertEquals("£12.95", text(order, R.id.total_price));
    }

    @Test public void theOrderRunsThroughTermsAndDeliveryToPaymentAndCompletesOnlyWhenPaid() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        orderTester(home, SAGE_LEAF);
        // Two colours give a two-tester order that costs £4.95 with post.
        OrderTestersActivity order = orderTester(home, HARBOUR_BLUE);
        ShoppingBasket basket = ((ChooseTestersFragment) shown(order)).basket;
        toDeliveryDetails(order);
        fillAddress(order, "AB1 2CD");
        order.findViewById(R.id.button_testers_delivery_details_next).performClick();

        WebView payment = order.findViewById(R.id.payment_webview);
        // The URL is the failure message so a mismatch shows it; %2C is the URL-encoded comma that
        // joins the two colours' item ids.
        assertTrue(Browser.url(payment), Browser.url(payment).contains("ItemIDs=sage_leaf%2Charbour_blue"));
        String page = Browser.open(payment);
        assertTrue(page, page.contains("2 testers, post delivery") && page.contains("Pay £4.95"));
        // The first submit is refused because the stub server does not yet take payments, so the
        // payment fragment stays shown.
        String unpaid = Browser.submit(payment, Browser.url(payment), page);
        assertTrue(unpaid.contains("Payment not taken"));
        assertTrue(shown(order) instanceof PaymentFragment);

        // Once the server takes payments, resubmitting the refused page completes the order, and
        // 70001 is the order number shown.
        SampleOrderServer.INSTANCE.acceptPayments(true);
        Browser.submit(payment, Browser.url(payment), unpaid);
        assertTrue(shown(order) instanceof OrderCompleteFragment);
        assertEquals("70001", text(order, R.id.text_order_number));
        // The basket was captured before this tap, so it can still be checked for emptiness after
        // the activity finishes.
        order.findViewById(R.id.button_testers_order_done).performClick();
        assertTrue(order.isFinishing());
        assertEquals("the basket is emptied", 0, basket.getItemCount());
    }

    /**
     * With the postcode empty the next button is disabled, and a click on it leaves the delivery
     * details shown; typing a postcode enables it again.
     */
    @Test public void anEmptyDeliveryFieldIsRefused() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        OrderTestersActivity order = orderTester(home, SAGE_LEAF);
        toDeliveryDetails(order);
        fillAddress(order, "");
        assertFalse(order.findViewById(R.id.button_testers_delivery_details_next).isEnabled());
        order.findViewById(R.id.button_testers_delivery_details_next).performClick();
        assertTrue(shown(order) instanceof DeliveryDetailsFragment);
        ((EditText) order.findViewById(R.id.editText_postcode)).setText("AB1 2CD");
        assertTrue(order.findViewById(R.id.button_testers_delivery_details_next).isEnabled());
    }

    /**
     * The colour's detail screen and its order button, which puts the colour's tester into the
     * basket and opens the ordering.
     */
    private static OrderTestersActivity orderTester(HomeActivity home, int colourId) throws Exception {
        home.transitionToFragment(ColourDetailFragment.newInstance(colourId));
        shadowOf(Looper.getMainLooper()).idle();  // the screen is drawn before it is tapped
        home.findViewById(R.id.order_button).performClick();
        // The intent that the order button made home start is the one the ordering activity is
        // built from.
        return Robolectric.buildActivity(OrderTestersActivity.class, LaunchedApp.nextStartedActivity(home)).setup().get();
    }

    /**
     * Pays by card and agrees to the terms, which come from the app's raw page.
     */
    private static void toDeliveryDetails(OrderTestersActivity order) {
        order.findViewById(R.id.button_credit_card).performClick();
        // The terms are loaded from the app's raw resources by this file URL, not from the server.
        assertEquals("file:///android_res/raw/terms.html", Browser.url((WebView) order.findViewById(R.id.webView)));
        order.findViewById(R.id.button_testers_terms_agree).performClick();
        assertTrue(shown(order) instanceof DeliveryDetailsFragment);
    }

    private static void fillAddress(OrderTestersActivity order, String postcode) {
        // Fields and values pair by index, so both arrays must keep the same order and length;
        // only the postcode varies between tests.
        int[] fields = {R.id.editText_title, R.id.editText_first_name, R.id.editText_last_name, R.id.editText_email,
                R.id.editText_street, R.id.editText_town, R.id.editText_county, R.id.editText_postcode};
        String[] values = {"Ms", "Ann", "Painter", "ann@example.com", "1 High Street", "Leeds", "West Yorkshire", postcode};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) order.findViewById(fields[i])).setText(values[i]);
        }
    }

    /**
     * The ordering screens replace one another in rootViewGroup, so this returns whichever step is
     * current.
     */
    private static Fragment shown(OrderTestersActivity order) {
        return order.getSupportFragmentManager().findFragmentById(R.id.rootViewGroup);
    }

    /**
     * This only works while ChooseTestersFragment is shown; on any later step the cast throws
     * ClassCastException.
     */
    private static int testers(OrderTestersActivity order) {
        return ((ChooseTestersFragment) shown(order)).basket.getItemCount();
    }

    private static String text(OrderTestersActivity order, int id) {
        return ((TextView) order.findViewById(id)).getText().toString();
    }
}
