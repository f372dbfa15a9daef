/*
 * Shows a toast across the top of the screen using a custom full-width layout. Every overload ends
 * in the String-and-duration version; the overloads without a duration pass 0, which is
 * Toast.LENGTH_SHORT, and those taking a resource ID resolve it to a string first.
 */
package com.norsazo.cooper.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.cooper.R;

public final class Toasts {

    private Toasts(){}

    public static void showProminentToast(Context context, int messageId) {
        showProminentToast(context, messageId, 0);
    }

    public static void showProminentToast(Context context, int messageId, int duration) {
        showProminentToast(context, context.getString(messageId), duration);
    }

    public static void showProminentToast(Context context, String message) {
        showProminentToast(context, message, 0);
    }

    public static void showProminentToast(Context context, String message, int duration) {
        // The layout is inflated without a parent and must contain a TextView with ID text, or the
        // cast and setText fail.
        View v = LayoutInflater.from(context).inflate(R.layout.timed_full_width_toast_popup, null);
        TextView textView = (TextView)v.findViewById(R.id.text);
        textView.setText(message);

        // Uses the application context so the toast is not tied to the lifetime of the calling
        // Activity.
        Toast toast = new Toast(context.getApplicationContext());

        // FILL_HORIZONTAL together with TOP stretches the toast across the full width at the top,
        // with no offset.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setDuration(duration);
        toast.setView(v);

        toast.show();
    }
}
