package com.norsazo.cooper;

import android.content.Context;

/**
 * Bus event asking for an alert to be shown to the user; CooperApplication displays it.
 */
public class NotificationEvent {

    /**
     * The event only carries data; the fields are final and set once in the constructor.
     */
    public final Context context;
    public final String title;
    public final String message;

    /**
     * @param context context the alert is shown in (an activity)
     * @param title   alert title, or null for none
     * @param message alert message
     */
    public NotificationEvent(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    /**
     * The icon shown in the alert title, or 0 for none.
     */
    public int getIconRes() {
        // Base events show no icon; a subclass overrides this to supply one.
        return 0;
    }
}
