/*
 * Exercises online buying against the stub CommerceServer. SKUs go into the basket from a product,
 * and the basket screen changes quantities with a confirmation before removal. Checkout logs in
 * and loads the server's pages through Browser, and logging in or out on the account screen
 * changes basket prices. The special-offers page hands its links either to the app or to an
 * outside mail app. Shop opens the screens and finds rows, and LaunchedApp.waitFor polls until a
 * condition holds. The tall h1600dp screen lets more rows of a list or grid be laid out at once.
 */
package com.norsazo.cooper.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.commerce.account.AccountActivity;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.cooper.product.ProductListFragment;
import com.norsazo.stubserver.CommerceServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Buying paint online: a product's SKUs into the basket, the basket screen, checkout and the
 * special offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CommerceTest {

    /**
     * The server is one shared INSTANCE, so changes such as acceptPayments are reset after each
     * test.
     */
    @After public void resetServer() {
        CommerceServer.INSTANCE.reset();
    }

    @Test public void skusFromAProductsDetailsGoIntoTheBasketWithTheirSubtotal() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        View grid = Shop.openSkus(home);
        View offer = Shop.row(grid, "Vinyl Matt Mixed Colour 2.5L");
        assertEquals(View.VISIBLE, offer.findViewById(R.id.special_offer_icon).getVisibility());
        // The mixed-colour SKU shows its offer icon, but it cannot be added until a colour is
        // chosen.
        assertFalse("a colour is chosen first", offer.findViewById(R.id.sku_add_to_basket_button).isEnabled());
        Shop.row(grid, "Vinyl Matt Pure Brilliant White 2.5L").findViewById(R.id.sku_add_to_basket_button).performClick();
        Shop.row(grid, "Vinyl Matt Pure Brilliant White 5L").findViewById(R.id.sku_add_to_basket_button).performClick();

        CheckoutActivity basket = Shop.openBasket(home);
        ListView list = basket.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // The 2.5L and 5L tins together come to £48.00.
        assertEquals("£48.00", text(basket, R.id.sub_total));
    }

    @Test public void theBasketChangesQuantitiesAndRemovesALineOnlyAfterConfirming() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        Shop.addToBasket(home, "Vinyl Matt Pure Brilliant White 2.5L", "Vinyl Matt Pure Brilliant White 5L");
        CheckoutActivity basket = Shop.openBasket(home);
        ListView list = basket.findViewById(R.id.list_view);
        Shop.row(list, "Vinyl Matt Pure Brilliant White 2.5L").findViewById(R.id.increase_quantity_button).performClick();
        // One more 2.5L tin raises £48.00 to £66.00, so the 2.5L is £18.00 and the 5L is £30.00.
        assertEquals("£66.00", text(basket, R.id.sub_total));

        // Decreasing a line that holds one tin asks to remove it, and the line stays until that is
        // confirmed.
        Shop.row(list, "Vinyl Matt Pure Brilliant White 5L").findViewById(R.id.decrease_quantity_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove Vinyl Matt Pure Brilliant White 5L from your basket?", shadowOf(confirm).getMessage().toString());
        assertEquals(2, list.getAdapter().getCount());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The removal takes effect once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // Taking the £30.00 tin off £66.00 leaves £36.00.
        assertEquals("£36.00", text(basket, R.id.sub_total));
    }

    @Test public void checkoutLogsInFillsTheOnlineBasketAndReachesThePaymentPageUnpaid() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        Shop.addToBasket(home, "Vinyl Matt Pure Brilliant White 2.5L", "Vinyl Matt Pure Brilliant White 5L");
        final CheckoutActivity checkout = Shop.openBasket(home);
        checkout.findViewById(R.id.checkout_button).performClick();
        // "decorate" is the password that logs the trade account in, as the account test shows.
        logIn(checkout, "decorate");
        WebView web = LaunchedApp.waitFor(new Callable<WebView>() {
            @Override public WebView call() {
                return checkout.findViewById(R.id.web_view);
            }
        });
        assertEquals("https://localhost:8766/api/mobilebasketdetails", Browser.url(web));
        // The basket details page is fetched over HTTP with WebKit's cookies, and it asks for
        // £43.20, the logged-in price of £48.00 less a tenth.
        String page = Browser.open(web);
        assertTrue(page, page.contains("Vinyl Matt Pure Brilliant White 5L") && page.contains("Pay £43.20"));

        // The server declines this first payment, so the page says the payment was not taken.
        String declined = Browser.submit(web, Browser.url(web), page);
        assertTrue(declined.contains("Your payment was not taken."));
        checkout.onBackPressed();
        // While unpaid, back steps through the web pages instead of closing the checkout.
        assertFalse("unpaid, back goes through the pages", checkout.isFinishing());

        final Object basket = LaunchedApp.injected(checkout, OnlineBasketController.class);
        // The controller's private state is read by reflection and polled until it is IDLE, before
        // the next payment is sent.
        LaunchedApp.waitFor(() -> "IDLE".equals(String.valueOf(field(basket, "state"))));
        CommerceServer.INSTANCE.acceptPayments(true);
        // The form of the declined page is sent again, now that the server accepts payments, and
        // it redirects to the payment result.
        Browser.submit(web, Browser.url(web), declined);
        assertTrue(Browser.url(web).startsWith("https://localhost:8766/api/paymentresult"));
        checkout.onBackPressed();
        // Once paid, back closes the checkout activity.
        assertTrue("paid, back closes the checkout", checkout.isFinishing());
    }

    @Test public void theAccountLogsInAndOutAndAWrongPasswordShowsTheServersMessage() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        shadowOf(home).clickMenuItem(R.id.menu_account);
        // The account screen is built from the intent that the home screen's menu started.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, LaunchedApp.nextStartedActivity(home)).setup().get();
        // "paint" is a wrong password, and the server's own message is shown in a dialog.
        logIn(account, "paint");
        assertEquals("The email address or password is not right.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        logIn(account, "decorate");
        final View loggedIn = account.findViewById(R.id.layout_log_out_controls);
        // The log-out controls become visible once the login has succeeded.
        LaunchedApp.waitFor(() -> loggedIn.getVisibility() == View.VISIBLE);
        assertEquals("Example Decorators Ltd", text(account, R.id.text_view_account_name));
        assertEquals("D1001", text(account, R.id.text_view_account_number));

        account.findViewById(R.id.action_button_log_out).performClick();
        final View logIn = account.findViewById(R.id.layout_log_in_controls);
        LaunchedApp.waitFor(() -> logIn.getVisibility() == View.VISIBLE);
        shadowOf(home).clickMenuItem(R.id.menu_account);
        account = Robolectric.buildActivity(AccountActivity.class, LaunchedApp.nextStartedActivity(home)).setup().get();
        // A fresh account screen shows the log-in controls, so logging out leaves no stored
        // credentials.
        assertEquals("no stored credentials", View.VISIBLE, account.findViewById(R.id.layout_log_in_controls).getVisibility());
    }

    @Test public void basketPricesFollowTheAccountThatLogsInAndOut() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        Shop.addToBasket(home, "Vinyl Matt Pure Brilliant White 2.5L", "Vinyl Matt Pure Brilliant White 5L");
        final CheckoutActivity basket = Shop.openBasket(home);
        assertEquals("£48.00", text(basket, R.id.sub_total));
        shadowOf(home).clickMenuItem(R.id.menu_account);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, LaunchedApp.nextStartedActivity(home)).setup().get();
        logIn(account, "decorate");
        // The open basket updates by itself when another screen logs in, moving from £48.00 to the
        // account price of £43.20.
        LaunchedApp.waitFor(() -> "£43.20".equals(text(basket, R.id.sub_total)));

        account.findViewById(R.id.action_button_log_out).performClick();
        LaunchedApp.waitFor(() -> "£48.00".equals(text(basket, R.id.sub_total)));
    }

    @Test public void specialOffersLinkToTheirProducts() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        String page = Shop.offersPage(home);
        // The loading layout is gone once the offers page has finished loading.
        assertEquals(View.GONE, home.findViewById(R.id.loading_layout).getVisibility());
        // The offers link is handed to the view's client, which takes it over and shows a product
        // list in the app instead of loading it in the view.
        Browser.tap((WebView) home.findViewById(R.id.web_view), Shop.OFFERS, page, "Emulsions: 3 for 2");
        ProductListFragment products = (ProductListFragment) Shop.shown(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Shop.row(products.getListView(), "Silk Emulsion"));
    }

    @Test public void aMailLinkOfTheOffersOpensOutsideTheApp() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        Shop.offersPage(home);
        WebView offers = home.findViewById(R.id.web_view);
        // The client claims the mailto link and starts an ACTION_VIEW intent carrying the same
        // address as its data.
        assertTrue(shadowOf(offers).getWebViewClient().shouldOverrideUrlLoading(offers, "mailto:offers@example.com"));
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:offers@example.com", mail.getDataString());
    }

    @Test public void aProductNotSoldOnlineShowsTheServersMessage() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        home.transitionToFragment(ProductDetailsFragment.newInstance("5211006", null));
        home.findViewById(R.id.add_to_basket_button).performClick();
        // The add-to-basket request ends back on the details screen, with the server's refusal
        // shown in a dialog.
        LaunchedApp.waitFor(() -> Shop.shown(home) instanceof ProductDetailsFragment);
        assertEquals("This product is not sold online.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Logs in as the trade account with this password, on the account screen that the activity
     * shows.
     */
    private static void logIn(Activity activity, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.edit_text_username)).setText("trade@example.com");
        ((EditText) activity.findViewById(R.id.edit_text_password)).setText(password);
        // Clearing the recorded dialogs keeps a dialog from an earlier attempt from ending the
        // wait.
        ShadowDialog.reset();
        activity.findViewById(R.id.action_button_log_in).performClick();
        // The wait ends on any of three conditions: a dialog other than the progress dialog
        // appears, the screen has no log-out controls, or those controls become visible.
        LaunchedApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog == false
                && ShadowAlertDialog.getLatestAlertDialog() != null || activity.findViewById(R.id.layout_log_out_controls) == null
                || activity.findViewById(R.id.layout_log_out_controls).getVisibility() == View.VISIBLE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A private field's value: the basket controller's state, which the screen does not show. */
    private static Object field(Object host, String name) throws Exception {
        // getDeclaredField searches only the object's own class and not its superclasses, and
        // setAccessible lets a private field be read.
        java.lang.reflect.Field field = host.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(host);
    }
}
