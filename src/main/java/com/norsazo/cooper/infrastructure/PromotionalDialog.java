/*
 * Decides whether to show a promotion whose title, message, link and date range come from string
 * resources, and shows it as a three-button dialog. shouldDisplay needs a non-empty message, today
 * inside the promotion's date range, and a stored reminder date that has already passed. The
 * reminder date lives in shared preferences under a key built from the title and message, which
 * the dialog's buttons update. The accept button opens the link, "remind later" moves the date a
 * day ahead, and the negative button stores a date that never passes.
 */
package com.norsazo.cooper.infrastructure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class PromotionalDialog {

    private static final String TAG = PromotionalDialog.class.getSimpleName();

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Name of the shared preferences file in which reminder dates are stored.
     */
    private static final String PREFERENCES = "PromotionalDialogPreferences";
    private static final String PREF_REMINDER_DATE_PREFIX = "ReminderDate_";

    public static boolean shouldDisplay(final Context context) {

        // An empty promoMessage resource turns the promotion off before any date or preference is
        // read.
        return !context.getString(R.string.promoMessage).isEmpty()
                && promotionIsInDate(context)
                && reminderDateIsValid(context);
    }

    private static boolean reminderDateIsValid(final Context context) {

        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A missing key reads as 0, the epoch, which is before now, so a promotion that was never
        // dismissed counts as due.
        final Date reminderDate = new Date(preferences.getLong(getPreferencesKey(context), 0));
        Log.i(TAG, "Using preference key: " + getPreferencesKey(context));
        Log.i(TAG, "Reminder date set: " + reminderDate.toString());

        return reminderDate.before(new Date());
    }

    @SuppressWarnings({ "BooleanMethodIsAlwaysInverted", "OverlyLongMethod" })
    private static boolean promotionIsInDate(final Context context) {

        // A fixed locale makes the resource dates parse the same way whatever the device locale
        // is.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        try {
            final Date today = Calendar.getInstance().getTime();
            final Date promoStart = dateFormat.parse(context.getString(R.string.promoStartDate));
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(context.getString(R.string.promoEndDate)));
            // The end date parses to its midnight; adding one day moves the bound to the next
            // midnight, so the whole end day falls inside the inclusive range.
            calendar.add(Calendar.DATE, 1);
            final Date promoEnd = calendar.getTime();

            return !today.before(promoStart) && !today.after(promoEnd);
        } catch (ParseException e) {
            // An unparsable start or end date falls through to false, which hides the promotion.
            Log.e(TAG, "Promotion date range invalid.");
        }

        return false;
    }

    public static void display(final Context context, final Analytics analytics) {

        final AlertDialog.Builder builder =
                AlertDialogs.newCustomTitleBuilder(context, context.getString(R.string.promoTitle), 0);

        final String promoMsg = context.getString(R.string.promoMessage);

        builder.setMessage(promoMsg);

        builder.setPositiveButton(context.getString(R.string.promoAcceptText), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {

                final String url = context.getString(R.string.promoURL);
                // This event carries the URL, while the other two buttons send the message text.
                analytics.trackEvent(Analytics.EventCategory.PROMO, "VisitedWebsite", url);
                final Uri uri = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });

        builder.setNegativeButton(context.getString(R.string.button_promo_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {

                        // Stores a date that never passes, so reminderDateIsValid stays false for
                        // this title and message.
                        setReminderDate(new Date(Long.MAX_VALUE), context);
                        analytics.trackEvent(Analytics.EventCategory.PROMO, "DoNotRemindAgain", promoMsg);
                    }
                });

        builder.setNeutralButton(context.getString(R.string.button_promo_neutral),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {

                        // The promotion is due again one day from now, at the same time of day.
                        final Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, 1);

                        setReminderDate(calendar.getTime(), context);
                        analytics.trackEvent(Analytics.EventCategory.PROMO, "RemindLater", promoMsg);
                    }
                });

        // The message view is looked up after show(), once the dialog's content exists, and is
        // then centred.
        final AlertDialog alert = builder.show();
        final TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    public static void setReminderDate(final Date date, final Context context) {

        // apply() saves in the background, under the key for the current title and message.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putLong(getPreferencesKey(context), date.getTime()).apply();
    }

    @NonNull
    private static String getPreferencesKey(final Context context) {

        // Produces ReminderDate_ followed by the title hash, an underscore and the message hash; a
        // negative hash keeps its minus sign. Editing either string gives a new key, so a changed
        // promotion shows even after the old one was dismissed.
        return String.format("%s%s_%s", PREF_REMINDER_DATE_PREFIX, context.getString(R.string.promoTitle).hashCode(),
                context.getString(R.string.promoMessage).hashCode());
    }
}
