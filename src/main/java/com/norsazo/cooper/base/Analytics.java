/*
 * Wraps a Google Analytics tracker: static helpers turn domain objects into short label strings,
 * and the instance sends event and screen-view hits only while tracking is enabled. Enabled state
 * starts from a boolean preference stored under usageStatsKey, defaulting to true, and is kept in
 * sync by listening for changes to that preference. Tracking is also forced off when newTracker
 * returns null, so no send reaches a null tracker.
 */
package com.norsazo.cooper.base;

import android.content.SharedPreferences;
import android.os.Build;

import com.norsazo.colour.Colour;
import com.norsazo.colour.collection.Collection;
import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.news.NewsArticle;
import com.norsazo.cooper.stockist.Stockist;
import com.norsazo.cooper.video.Video;
import com.norsazo.product.CategoryEntry;
import com.norsazo.product.Product;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Utility class for using Google Analytics.
 */
public class Analytics implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Label returned for a null argument, so the label helpers yield a string instead of throwing.
     */
    private static final String NULL = "null";

    private final GoogleAnalytics googleAnalytics;

    private final Tracker tracker;

    private final String usageStatsKey;

    private boolean enabled;

    public static String getLabelForColour(Colour colour) {
        if (colour == null) return NULL;

        // Prefers the code; a null or empty code falls back to the name, so a colour with code ""
        // and name "Sky" gives "Sky".
        if (colour.getCode() != null && colour.getCode().length() > 0) {
            return colour.getCode();
        } else {
            return colour.getName();
        }
    }

    /**
     * Joins each colour's label with commas and no spaces, so colours coded A and B give "A,B"; an
     * empty list gives "" and a null entry contributes "null".
     */
    public static String getLabelForColours(List<Colour> colours) {
        if (colours == null) return NULL;

        StringBuilder result = new StringBuilder();

        for (Colour colour : colours) {
            if (result.length() > 0) result.append(",");

            result.append(getLabelForColour(colour));
        }

        return result.toString();
    }

    public static String getLabelForProduct(SavedItemsRepository.ProductWithColour productWithColour) {
        if (productWithColour == null) return NULL;

        // Formats as "code, colourLabel" with the US locale; a null colour gives "code, null".
        return String.format(Locale.US, "%s, %s", productWithColour.productCode, getLabelForColour(productWithColour.colour));
    }

    public static String getLabelForProduct(Product product, Colour colour) {
        if (product == null) return NULL;

        // Wraps the product code in a ProductWithColour so both overloads share one label format.
        SavedItemsRepository.ProductWithColour productWithColour = new SavedItemsRepository.ProductWithColour(product.getProductCode());
        productWithColour.colour = colour;
        return getLabelForProduct(productWithColour);
    }

    public static String getLabelForVideo(Video video) {
        if (video == null) return NULL;

        return video.getName();
    }

    public static String getLabelForStockist(Stockist stockist) {
        if (stockist == null) return NULL;

        // Label has the form "name, postalCode", taken from the stockist's address.
        return String.format(Locale.US, "%s, %s", stockist.getName(), stockist.getAddress().getPostalCode());
    }

    public static String getLabelForCollection(Collection collection) {
        if (collection == null) return NULL;

        return collection.getName();
    }

    public static String getLabelForCategoryEntry(CategoryEntry categoryEntry) {
        if (categoryEntry == null) return NULL;

        return categoryEntry.getName();
    }

    public static String getLabelForNewsArticle(NewsArticle newsArticle) {
        if (newsArticle == null) return NULL;

        // Uses the default locale, unlike the other formatted labels, giving "id - subject".
        return String.format("%s - %s", newsArticle.getId(), newsArticle.getSubject());
    }

    /**
     * Slash-separated brand, product, device, model and SDK level, useful as a label identifying
     * the device.
     */
    public static String getDeviceDescription() {
        return Build.BRAND + "/"
                + Build.PRODUCT + "/"
                + Build.DEVICE + "/"
                + Build.MODEL + "/"
                + Build.VERSION.SDK_INT;
    }
    /**
     * Event categories supported by the Analytics class
     */
    public enum EventCategory {
        /**
         * Each constant carries the category string actually sent with the hit; getName returns it
         * rather than the enum constant's name.
         */
        PRODUCT_FILTER ("ProductFilter"),
        BUTTON ("Button"),
        VIEW_ITEM   ("ViewItem"),
        SAVED_ITEM  ("SavedItem"),
        ORDER_ITEM  ("OrderItem"),
        SOCIAL      ("Social"),
        SHARE_ITEM  ("ShareItem"),
        VISUALIZER  ("Visualizer"),
        ERRORS      ("Errors"),
        COMMERCE    ("Commerce"),
        PROMO       ("PromotionalMessage"),
        ACCOUNT     ("Account"),
        ;

        private String name;

        EventCategory(String name) { this.name = name; }

        public String getName() {
            return name;
        }
    }

    @Inject
    public Analytics(GoogleAnalytics googleAnalytics, String usageStatsKey, SharedPreferences prefs) {
        this.googleAnalytics = googleAnalytics;
        // The tracker is configured from the analytics XML resource; since the field is final, a
        // null result keeps tracking off for the lifetime of this object.
        tracker = googleAnalytics.newTracker(R.xml.analytics);
        this.usageStatsKey = usageStatsKey;
        // A missing preference counts as opted in.
        this.enabled = prefs.getBoolean(this.usageStatsKey, true) && tracker != null;
        // Registering this instance makes later changes to the opt-out preference take effect
        // without recreating it.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public void setEnabled(boolean enabled) {
        // ANDing with tracker != null keeps every send guarded, whatever value the caller passes.
        this.enabled = enabled && tracker != null;
    }

    /**
     * Generates an event with a specified category, action and label, without numeric value
     * @param category a category from the supplied EventCategory enum
     * @param action a free-text string to describe the action
     * @param label a free-text string to provide extra information
     */
    public void trackEvent(final EventCategory category, final String action, final String label) {
        // While disabled the hit is dropped, not queued.
        if (enabled) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category.getName())
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Variant that sends a numeric value in place of a label.
     */
    public void trackEvent(final EventCategory category, final String action, final long value) {
        if (enabled) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category.getName())
                    .setAction(action)
                    .setValue(value)
                    .build());
        }
    }

    public void trackViewStarting(String viewLabel) {
        // A null label skips the hit, so screens without a name are not tracked.
        if (enabled && viewLabel != null) {
            // The screen name is set on the tracker, so it also tags later hits until another
            // screen view replaces it.
            tracker.setScreenName(viewLabel);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Force dispatches any pending hits to Google Analytics, rather than waiting for the scheduled interval
     */
    public void dispatchNow() {
        // Runs regardless of the enabled flag, flushing hits already queued locally.
        googleAnalytics.dispatchLocalHits();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the usage-stats key is handled, read with the same default of true as the
        // constructor.
        if (key.equals(usageStatsKey)) {
            setEnabled(sharedPreferences.getBoolean(usageStatsKey, true));
        }
    }

}
