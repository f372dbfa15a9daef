package com.norsazo.cooper.infrastructure;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norsazo.cooper.R;

/**
 * Factory class for common alert dialog formats that can be reused throughout the application.
 */
public final class AlertDialogs {

    private AlertDialogs() {
        // prevent instantiation
    }

    /**
     * Returns a new alert dialog builder that uses the given parameters when inflating components.
     *
     * @param context the context to use when inflating the components.
     * @param titleText the title to give the dialog.
     * @param titleIcon the drawable to use as the title icon.
     * @return a ready to use, modifiable builder.
     */
    public static AlertDialog.Builder newCustomTitleBuilder(final Context context, final String titleText,
                                                            final int titleIcon) {

        final AlertDialog.Builder builder = newThemedBuilder(context);

        // Inflated with a null parent because the view becomes the dialog's custom title rather
        // than part of a layout.
        final View titleView = LayoutInflater.from(context).inflate(R.layout.dialog_title, null);

        TextView title = (TextView) titleView.findViewById(R.id.title_text_view);

        // If we have been called with no title string, then just place the application name as the title text
        if(titleText != null){
            title.setText(titleText);
        } else {
            title.setText(context.getString(R.string.app_name));
        }
        // Icon goes on the left only; a titleIcon of 0 shows no icon.
        title.setCompoundDrawablesWithIntrinsicBounds(titleIcon, 0, 0, 0);

        builder.setCustomTitle(titleView);

        return builder;
    }

    /**
     * Returns a builder initialised from <code>context</code> using the application's alert dialog theme.
     */
    public static AlertDialog.Builder newThemedBuilder(final Context context) {
        // Wrapping the context makes every view inflated by the dialog pick up the application's
        // dialog theme instead of the caller's theme.
        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_dulux_Light));
    }

}
