package com.norsazo.cooper.base;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norsazo.cooper.CooperApplication;
import com.norsazo.cooper.R;
import com.norsazo.cooper.commerce.CheckoutActivity;
import com.norsazo.cooper.commerce.LocalBasketRepository;
import com.norsazo.cooper.commerce.account.AccountActivity;
import com.norsazo.cooper.commerce.account.AccountController;
import com.norsazo.cooper.infrastructure.TypefaceRepository;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.ordertesters.OrderTestersActivity;
import com.norsazo.cooper.ordertesters.ShoppingBasket;
import com.norsazo.cooper.saveditems.SavedItemsActivity;
import com.norsazo.cooper.search.SearchActivity;

import javax.inject.Inject;

/**
 * Base activity class providing support for dependency injection and easy access to the Google Analytics API,
 * plus standard menu items.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Request code used to recognise search results returned to this activity.
     */
    protected final static int REQUEST_SEARCH = 42;

    public enum SystemUIMode {
        NORMAL,
        NO_STATUS_BAR,
        MINIMAL,
    }

    @Inject Analytics analytics;
    @Inject SavedItemsRepository savedItemsRepository;
    @Inject ShoppingBasket shoppingBasket;
    @Inject LocalBasketRepository localBasketRepository;
    @Inject protected TypefaceRepository typefaceRepository;
    @Inject AccountController accountController;

    public Analytics getAnalytics() {
        return analytics;
    }

    public SavedItemsRepository getSavedItemsRepository() {
        return savedItemsRepository;
    }

    public ShoppingBasket getShoppingBasket() {
        return shoppingBasket;
    }

    /**
     * Set the screen name that will be passed to Analytics. Returning null from this will cause the
     * call to be ignored, otherwise we should just return some descriptive name of the screen.
     */
    public abstract String getAnalyticsName();

    public boolean isFullScreen() { return false; }

    public boolean isModalWorkflow() { return false; }

    /**
     * Interface that, when implemented by the class, will enable the order basket menu icon
     * to take account of the quantity in the order basket
     */
    public static interface OrderableItemsContainer {
        public int getItemCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen activities keep their manifest theme; the theme must be set before any views
        // are created.
        if (!isFullScreen()) {
            // Use a light-on-dark theme by default
            if (getResources().getBoolean(R.bool.useLightInterface)) {
                if (shouldDisplayAsDialog())
                    setTheme(R.style.Theme_dulux_Dialog_Light);
                else
                    setTheme(R.style.Theme_dulux_Light);
            } else {
                if (shouldDisplayAsDialog())
                    setTheme(R.style.Theme_dulux_Dialog_Dark);
                else
                    setTheme(R.style.Theme_dulux_Dark);
            }
        }

        // Show the Up button in the action bar, unless the activity is shown as a dialog
        if (!shouldDisplayAsDialog()) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Injection happens after super.onCreate, so injected fields are still null until this
        // line runs.
        CooperApplication.get(this).inject(this);
        setRequestedOrientation(getPreferredOrientation());
        // In dialog mode the title is set on the custom title view instead.
        if (!shouldDisplayAsDialog())
            setActionBarTitle(getTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracks every time the screen comes back to the foreground, not only when it is first
        // created.
        getAnalytics().trackViewStarting(getAnalyticsName());

        // Refreshes the counter icons, which may have changed while another screen was shown.
        supportInvalidateOptionsMenu();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T viewById(int id) {
        // Unchecked cast: asking for the wrong view type fails with a ClassCastException at the
        // caller.
        return (T) findViewById(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Modal workflows show no standard menu items.
        if (!isModalWorkflow()) {
            getMenuInflater().inflate(R.menu.base_action_bar, menu);
            return true;
        } else
            return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setSavedItemsIcon(menu, getSavedItemsRepository());
        // -- Order or Tester item
        MenuItem menuItem = menu.findItem(R.id.menu_orderitems);
        if (menuItem != null) {
            if (CheckoutActivity.canOrderEcommerceProducts(this)) {
                menuItem.setVisible(true);
                setOrderItemsIcon(menu, localBasketRepository);
            } else {
                // Ecommerce ordering takes priority; otherwise the item is shown only for the two
                // tester ordering modes.
                switch (OrderTestersActivity.getTesterOrderingAbility(this)) {
                    case LOCAL_ORDER_PREPARATION:
                        /* fall through */
                    case GENERIC_WEBSITE:
                        menuItem.setVisible(true);
                        setOrderItemsIcon(menu, getShoppingBasket());
                        break;
                    default:
                        menuItem.setVisible(false);
                        break;
                }
            }
        }

        // -- Account Button
        MenuItem accountMenu = menu.findItem(R.id.menu_account);
        if (accountMenu != null) {
            // The account item is shown only when a commerce domain is configured and not blank.
            if (getString(R.string.commerceDomain).trim().length() > 0) {
                if (accountController.hasStoredCredentials())
                    accountMenu.setIcon(R.drawable.ic_menu_account_logged_in);
                else
                    accountMenu.setIcon(R.drawable.ic_menu_account);

                accountMenu.setVisible(true);
            } else {
                accountMenu.setVisible(false);
            }
        }

        return true;
    }

    private void setSavedItemsIcon(Menu menu, final SavedItemsRepository savedItems) {
        MenuItem saveditemsMenu = menu.findItem(R.id.menu_saveditems);

        if (saveditemsMenu == null)
            return;

        // The count is capped at the last icon index, e.g. 14 saved items shows the icon at index
        // 10.
        int itemCount = Math.min(savedItems.getSavedItemsCount(), SAVED_ITEMS_ICONS.length - 1);
        saveditemsMenu.setIcon(SAVED_ITEMS_ICONS[itemCount]);
    }

    private void setOrderItemsIcon(Menu menu, final OrderableItemsContainer basket) {
        MenuItem menuItem = menu.findItem(R.id.menu_orderitems);

        if (menuItem == null)
            return;

        // Same capping as for saved items; a negative count would make the index out of range.
        int itemCount = Math.min(basket.getItemCount(), ORDER_ITEMS_ICONS.length - 1);
        menuItem.setIcon(ORDER_ITEMS_ICONS[itemCount]);
    }


    /**
     * Update the icons within the action bar.
     */
    public void updateMenuIcons() {
        // Causes onPrepareOptionsMenu to run again so the counters are recomputed.
        invalidateOptionsMenu();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // This is the Up (Home) button
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_saveditems) {
            getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "SavedItems", "ActionBarItem");

            startActivity(new Intent(this, SavedItemsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menu_search) {
            startSearch();
            return true;
        } else if (item.getItemId() == R.id.menu_orderitems) {
            if (CheckoutActivity.canOrderEcommerceProducts(this))
                startActivity(CheckoutActivity.createIntent(this));
            else {
                OrderTestersActivity.startOrderingTesters(this, getAnalytics());
            }
            return true;
        } else if (item.getItemId() == R.id.menu_account) {
            getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "YourAccount", "ActionBarItem");

            startActivity(new Intent(this, AccountActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void startSearch() {
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "Search", "ActionBarItem");

        // The result is delivered back with REQUEST_SEARCH.
        startActivityForResult(SearchActivity.createIntent(this, SearchActivity.SourceScreen.OTHER), REQUEST_SEARCH);
    }

    public int getPreferredOrientation() {
        if (getResources().getBoolean(R.bool.large_screen))
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        else
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    private boolean shouldDisplayAsDialog() {
        // Dialog presentation is used only for modal workflows on large screens.
        return (getResources().getBoolean(R.bool.large_screen) && isModalWorkflow());
    }

    /**
     * The index equals the item count, and the last entry covers every larger count.
     */
    private static final int[] SAVED_ITEMS_ICONS = {
            R.drawable.ic_menu_saveditems,      // [0] No saved items
            R.drawable.ic_menu_saveditems_1,    // [1] 1 saved item
            R.drawable.ic_menu_saveditems_2,    // [2] etc
            R.drawable.ic_menu_saveditems_3,
            R.drawable.ic_menu_saveditems_4,
            R.drawable.ic_menu_saveditems_5,
            R.drawable.ic_menu_saveditems_6,
            R.drawable.ic_menu_saveditems_7,
            R.drawable.ic_menu_saveditems_8,
            R.drawable.ic_menu_saveditems_9,
            R.drawable.ic_menu_saveditems_10,   // [10] 10 or more saved items
    };

    private static final int[] ORDER_ITEMS_ICONS = {
            R.drawable.ic_menu_orderitems,      // [0] Empty item order list
            R.drawable.ic_menu_orderitems_1,    // [1] 1 item in the order list
            R.drawable.ic_menu_orderitems_2,    // [2] etc
            R.drawable.ic_menu_orderitems_3,
            R.drawable.ic_menu_orderitems_4,
            R.drawable.ic_menu_orderitems_5,
            R.drawable.ic_menu_orderitems_6,
            R.drawable.ic_menu_orderitems_7,
            R.drawable.ic_menu_orderitems_8,
            R.drawable.ic_menu_orderitems_9,
            R.drawable.ic_menu_orderitems_10,   // [10] 10 or more items in the order list
    };

    /**
     * Set the title into the window's custom title view (dialog mode) or the action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        // The custom title feature is requested only in dialog mode, by requestCustomTitle.
        if (getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE)) {
            TextView titleView = (TextView) getWindow().getDecorView().findViewById(R.id.title_text_view);
            titleView.setText(title);
        } else
            setActionBarTitle(title);
    }


    /**
     * Get an action bar instance and apply a typeface span to the title (if it can be set).
     * @param title string to set to the action bar
     */
    protected void setActionBarTitle(CharSequence title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null && title != null) {
            SpannableString spannableTitle = new SpannableString(title);
            // The span covers the whole title so it is all drawn in the title typeface.
            spannableTitle.setSpan(
                    new TypefaceSpan(
                            typefaceRepository.getTypefaceForTitle(TypefaceRepository.TypefaceVariant.NORMAL)),
                    0,
                    spannableTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            actionBar.setTitle(spannableTitle);
        }
    }

    /**
     * Request the custom title for dialog (modal) mode.
     * @return result of requestWindowFeature
     */
    private boolean requestCustomTitle() {
        // Window features must be requested before content is set, which is why setContentView
        // calls this first.
        if (shouldDisplayAsDialog())
            return requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        return false;
    }

    /**
     * Set the custom title layout (dialog mode) and set the title on it.
     */
    private void setCustomTitle() {
        if (shouldDisplayAsDialog()) {
            // The title layout can only be installed after the content has been set.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dialog_title);
            setTitle(getTitle());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Request, then set content, then install the title; this order is required for a custom
        // title to work.
        boolean customTitleSupported = requestCustomTitle();

        super.setContentView(layoutResID);

        if (customTitleSupported)
            setCustomTitle();
    }

    @Override
    public void setContentView(View view) {
        boolean customTitleSupported = requestCustomTitle();

        super.setContentView(view);

        if (customTitleSupported)
            setCustomTitle();
    }

    @SuppressLint("InlinedApi")
    protected void setSystemUIMode(SystemUIMode mode) {
        int sdkVersion = Build.VERSION.SDK_INT;

        switch (mode) {
            case NORMAL:
                getWindow().getDecorView().setSystemUiVisibility(0);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if (getActionBar() != null)
                    getActionBar().show();
                break;
            case MINIMAL:
                // Low-profile dims the system bars; minimal mode then also does everything in the
                // no-status-bar case.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                if (getActionBar() != null)
                    getActionBar().hide();

                // Falls through to also hide the status bar
            case NO_STATUS_BAR:
                // The fullscreen system UI flag exists only from Jelly Bean; it is ORed in to keep
                // the flags already set.
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    View decorView = getWindow().getDecorView();
                    decorView.setSystemUiVisibility(
                            decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }

                // The window flag hides the status bar on all API levels.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    /**
     * Helper method to merge arguments passed into this activity with the specified fragment.
     * When a new fragment is created, it must be initialised with these arguments so that behaviour
     * is consistent when the activity is either re-created or restored from an intent.
     */
    public void setFragmentArgsFromIntent(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null)
            args = new Bundle();

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // Intent extras overwrite any fragment argument with the same key.
            args.putAll(intentExtras);
        }

        fragment.setArguments(args);
    }
}
