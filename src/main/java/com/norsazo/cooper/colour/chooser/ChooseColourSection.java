package com.norsazo.cooper.colour.chooser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of the colour chooser list. Each section builds its own row view and reports taps to
 * the listener.
 */
public abstract class ChooseColourSection {

    /**
     * The context and listener are held for the life of the section. The chooser builds new
     * sections on every resume.
     */
    private final Context context;
    private final ChooseColourSectionListener listener;

    public ChooseColourSection(Context context, ChooseColourSectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    Context getContext() {
        return context;
    }

    /**
     * Subclasses in this package report their taps through this listener.
     */
    ChooseColourSectionListener getListener() {
        return listener;
    }

    /**
     * Binds the row, reusing convertView when it is not null; convertView is always a view this
     * section's class made before.
     */
    abstract View getView(View convertView, ViewGroup parent);
}
