/*
 * Shows a colour palette as a local HTML page in a WebView, with a SeekBar underneath that mirrors
 * and drives the page's horizontal scroll. Mood filter names from the colour repository choose
 * which page to load: with more than one, an ActionBar drop-down list picks the filter; with one,
 * it loads directly in onResume. The page's script calls back through JSInterface, whose calls are
 * posted to the UI thread, to size the SeekBar range, hide the loading overlay and report a chosen
 * colour. A chosen colour is either saved as recent and returned to a caller that is picking
 * colours, or opens ColourDetailFragment. onCreate must run before onResume so the filter names
 * are present, and the selected list index is carried across pause and saved state.
 */
package com.norsazo.cooper.colour;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsazo.base.ConfigurationLanguage;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.LocalBitmapLoader;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.views.ScrollListenableWebView;
import com.norsazo.product.ProductRepository;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dagger.Lazy;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

public class ColourPaletteFragment extends BaseFragment implements ActionBar.OnNavigationListener {

    private static final String TAG = ColourPaletteFragment.class.getSimpleName();
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    /**
     * These fields are package-private so the injection adapter in this package can assign them.
     */
    @Inject SavedItemsRepository savedItemsRepo;
    @Inject ColourDataRepository colourDataRepository;
    /**
     * Lazy keeps the product repository unbuilt unless a product code is supplied.
     */
    @Inject Lazy<ProductRepository> productRepository;
    @Inject DataLocalization dataLocalization;
    /**
     * Read on every load, so each page uses the language in effect at that moment.
     */
    @ConfigurationLanguage @Inject Provider<String> configurationLanguage;

    private String paletteId;
    /**
     * onResume reads index 0 when there are not several names, so the list must hold at least one.
     */
    private List<String> moodFilterNames;
    /**
     * Made visible at the start of each load and hidden only when the page script calls
     * revealBrowser.
     */
    private RelativeLayout overlay;
    private ScrollListenableWebView browser;
    private JSInterface jsInterface;
    private SeekBar paletteOverview;
    /**
     * Pending list index to restore; -1 means none. It is 0 on a fresh fragment, so the first
     * resume with several filters explicitly selects the first one.
     */
    private int selectedNavigationItem;
    private String productCode;
    /**
     * Stays null when no product code was given; Gson then turns it into the JSON literal null for
     * the page.
     */
    private Set<String> visibleAvailabilityGroups;

    /**
     * Keeps the SeekBar thumb in step with the WebView; this works because
     * setSeekbarRangeFromContentWidth makes the SeekBar maximum the scrollable width in pixels.
     */
    private final ScrollListenableWebView.ScrollListener scrollListener = new ScrollListenableWebView.ScrollListener() {
        @Override
        public void onScrollChanged(int scrollX, int scrollY) {
            paletteOverview.setProgress(scrollX);
        }
    };

    /**
     * Maps a touch on the SeekBar to a scroll position. Example: width 500 with 20 padding on each
     * side gives 460; a touch at x=250 gives (250-20)/460 = 0.5, and with max 1000 the page
     * scrolls to 500. Clamping keeps touches in the padding or beyond the ends within 0 to max.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int eventaction = event.getAction();

            switch (eventaction) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int width = paletteOverview.getWidth()
                            - paletteOverview.getPaddingLeft()
                            - paletteOverview.getPaddingRight();
                    float fraction = (event.getX() - paletteOverview.getPaddingLeft()) / width;
                    fraction = Math.max(0, fraction);
                    fraction = Math.min(1, fraction);
                    final float left = fraction * paletteOverview.getMax();

                    browser.flingScroll(0, 0);
                    // postDelayed because we want to undo the flingScroll
                    // as soon as possible, in the main thread
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Only the horizontal position changes; the current vertical scroll is
                            // kept.
                            browser.scrollTo((int) left, browser.getScrollY());
                            browser.invalidate();
                        }
                    }, 16);
                    break;
            }
            // Consuming every event stops the SeekBar's own drag handling, so its progress moves
            // only through the scroll listener.
            return true;
        }
    };

    @Override
    public String getTitle() {
        // With list navigation the ActionBar title is hidden, so no title is returned.
        if (moodFilterNames.size() > 1) {
            return null;
        } else {
            return dataLocalization.getLocalizedPaletteTitle(paletteId);
        }
    }

    /**
     * The argument keys must match the ones onCreate reads.
     */
    public static ColourPaletteFragment newInstance(String paletteId, String productCode) {
        ColourPaletteFragment f = new ColourPaletteFragment();

        Bundle args = new Bundle();
        args.putString("com.norsazo.cooper.PALETTE_ID", paletteId);
        args.putString("com.norsazo.cooper.PRODUCT_CODE", productCode);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            paletteId = args.getString("com.norsazo.cooper.PALETTE_ID");
            productCode = args.getString("com.norsazo.cooper.PRODUCT_CODE");
        }

        // Loaded here so getTitle and onResume can rely on it.
        moodFilterNames = colourDataRepository.getMoodFilterNames();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_colours_palette, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        overlay = (RelativeLayout) view.findViewById(R.id.overlay);
        browser = (ScrollListenableWebView) view.findViewById(R.id.webView);
        browser.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Prevent the context menu from appearing
        browser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                // Returning true consumes the long click.
                return true;
            }
        });

        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // see documentation of updateBrowserForNewContent
                updateBrowserForNewContent();
            }
        });
        browser.setScrollListener(scrollListener);

        browser.getSettings().setJavaScriptEnabled(true);
        jsInterface = new JSInterface();
        // Page scripts reach the Java side through the name jsInterface; only methods marked
        // @JavascriptInterface are exposed to them.
        browser.addJavascriptInterface(jsInterface, "jsInterface");
        paletteOverview = (SeekBar) view.findViewById(R.id.paletteOverview);
        paletteOverview.setOnTouchListener(touchListener);

        if (productCode != null) {
            // The groups are set before any page is loaded, so the first
            // updateBrowserForNewContent call already carries them.
            setVisibleAvailabilityGroups(productRepository.get().getAvailabilityGroupsForProductCode(productCode));
        }

        if (savedInstanceState != null) {
            // The key is saved only when several filters exist, so -1 here means nothing to
            // restore.
            selectedNavigationItem = savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM, -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Display names are localized, but the spinner keeps the same order as moodFilterNames, so
        // onNavigationItemSelected can index the unlocalized list by position.
        Function<String, String> filterNameLocalizer = new Function<String, String>() {
            @Override
            public String apply(String input) {
                return dataLocalization.
                        localizedValue(input, R.array.keyvalue_colourFilterNames);
            }
        };

        if (moodFilterNames.size() > 1) {
            ActionBar actionBar = getActivity().getActionBar();
            // TODO find a better solution that doesn't depend on this deprecated option
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(
                    new MoodSpinnerAdapter(getActivity(), FluentIterable.from(moodFilterNames)
                            .transform(filterNameLocalizer).toArray(String.class)), this);
            // The saved index is applied once and then cleared so later resumes do not force it
            // again.
            if (selectedNavigationItem >= 0) {
                actionBar.setSelectedNavigationItem(selectedNavigationItem);
                selectedNavigationItem = -1;
            }
        } else {
            setMoodFilterName(moodFilterNames.get(0));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The index must be read before the mode is reset to standard below, which ends the list
        // navigation.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            selectedNavigationItem = actionBar.getSelectedNavigationIndex();
        }
        // TODO find a better solution that doesn't depend on this deprecated option
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ActionBar actionBar = getActivity().getActionBar();
        // The index is saved only when the list is offered, so single-filter palettes save nothing.
        if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            selectedNavigationItem = actionBar.getSelectedNavigationIndex();
        }
        // If onPause has already run, the mode is standard by now, so the value saved is the one
        // onPause captured.
        if (moodFilterNames.size() > 1) {
            outState.putInt(STATE_SELECTED_NAVIGATION_ITEM,
                            selectedNavigationItem);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // position indexes the unlocalized names, which also form the analytics label.
        String moodFilterName = moodFilterNames.get(position);
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "StripeFilter", moodFilterName);
        setMoodFilterName(moodFilterName);
        return true;
    }

    @Override
    public String getAnalyticsName() {
        return "ColourPalette";
    }

    // Called from javascript
    public void setSeekbarRangeFromContentWidth(int contentWidth) {
        // contentWidth is scaled by the WebView zoom to on-screen pixels, minus the visible width,
        // giving the largest horizontal scroll. Example: 2000 at scale 1.5 is 3000, less a 1080
        // view gives a maximum of 1920.
        float backgroundWidth = contentWidth * browser.getScale();
        paletteOverview.setMax((int) (backgroundWidth - browser.getWidth()));
    }

    // Called from javascript
    public void hideOverlay() {
        // INVISIBLE keeps the overlay's layout space while hiding it.
        overlay.setVisibility(View.INVISIBLE);
    }

    public void setMoodFilterName(String moodFilterName) {
        overlay.setVisibility(View.VISIBLE);

        String language = configurationLanguage.get();
        String url = String.format("file:///android_asset/palette/%s_palette%s-%s.html",
                                   paletteId, moodFilterName, language);

        browser.loadUrl(url);

        String overviewImagePath =
                String.format("palette/%1$s_palette%2$s.png", paletteId, moodFilterName);

        Uri overviewImageUri =
                LocalBitmapLoader.getUriForBitmapFromAssets(getActivity(), overviewImagePath);

        Picasso.with(getActivity())
               .load(overviewImageUri)
               .into(paletteOverviewBackgroundTarget);

        // The page may not have loaded yet, so onPageFinished repeats this call.
        updateBrowserForNewContent();

        // reveal browser is called by JS when content is loaded
    }

    /**
     * When a colour result is wanted, the colour is saved and returned only if the inherited
     * listener is set; otherwise the pick is tracked and the detail screen opens through that
     * listener.
     */
    public void colourPicked(int colourResourceId) {
        if (ColourPicking.shouldProvideColourResult(this)) {
            if (listener != null) {
                savedItemsRepo.saveRecentColour(colourResourceId);
                ColourPicking.onFragmentFinishedWithColourId(this, colourResourceId);
            }
        } else {
            getAnalytics().trackEvent(Analytics.EventCategory.VIEW_ITEM, "ColourFromPalette",
                    Analytics.getLabelForColour(colourDataRepository.getColourWithId(colourResourceId)));

            listener.transitionToFragment(ColourDetailFragment.newInstance(colourResourceId));
        }

    }

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, and a target with
     * no other reference could be collected before the image arrives.
     */
    private final Target paletteOverviewBackgroundTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // TODO display some loading image
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The load can finish after the fragment has left its activity, when getResources
            // would fail.
            if (getActivity() == null) return;
            paletteOverview.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e(TAG, "Failed to load local bitmap for palette overview");
        }
    };

    /**
     * The collapsed ActionBar item uses spinner_mood_view and drop-down rows use
     * spinner_mood_item; both layouts must have a TextView as their root because of the casts
     * below.
     */
    private class MoodSpinnerAdapter extends ArrayAdapter<String> {

        public MoodSpinnerAdapter(Context context, String[] objects) {
            super(context, R.layout.spinner_mood_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                                            .inflate(R.layout.spinner_mood_view, parent, false);
            }
            String text = getItem(position);
            TextView tv = (TextView) convertView;
            tv.setText(text);
            return tv;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                                            .inflate(R.layout.spinner_mood_item, parent, false);
            }
            String text = getItem(position);
            TextView tv = (TextView) convertView;
            tv.setText(text);
            return tv;
        }
    }

    /**
     * Script calls arrive on the WebView's JavaScript thread, not the UI thread, so every method
     * that touches views posts its work to the browser's UI thread; writeLog only logs.
     */
    private class JSInterface {
        @JavascriptInterface
        public void writeLog(String message) {
            Log.i(TAG, message, null);
        }

        @JavascriptInterface
        public void chooseColour(final int resourceId) {
            browser.post(new Runnable() {
                @Override
                public void run() {
                    colourPicked(resourceId);
                }
            });
        }

        @JavascriptInterface
        public void revealBrowser() {
            browser.post(new Runnable() {
                @Override
                public void run() {
                    hideOverlay();
                }
            });
        }

        @JavascriptInterface
        public void setContentWidth(final int contentWidth) {
            browser.post(new Runnable() {
                @Override
                public void run() {
                    setSeekbarRangeFromContentWidth(contentWidth);
                }
            });
        }
    }

    /**
     * Tells the page about the new content by calling its updateForNewContent
     * function with the visible availability groups.
     * This also needs to be done from the onPageFinished method,
     * as the function won't run if called before the page has loaded.
     */
    private void updateBrowserForNewContent() {
        // A set such as {a, b} becomes ["a","b"], so the page runs updateForNewContent(["a","b"]).
        String visibleGroupsString = new Gson().toJson(visibleAvailabilityGroups);
        browser.loadUrl("javascript:updateForNewContent(" + visibleGroupsString + ");");
    }

    /**
     * The new groups reach the page only at the next updateBrowserForNewContent call.
     */
    public void setVisibleAvailabilityGroups(Set<String> visibleAvailabilityGroups) {
        this.visibleAvailabilityGroups = visibleAvailabilityGroups;
    }
}
