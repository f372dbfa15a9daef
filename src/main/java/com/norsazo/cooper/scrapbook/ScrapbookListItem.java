/*
 * Base class for one row of the scrapbook list: each subclass builds its own row view and says
 * whether the row can be tapped. The context and listener kept here let every subclass inflate
 * layouts and report row actions (log out, save toggle, visualize) back to whoever built the rows.
 */
package com.norsazo.cooper.scrapbook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norsazo.colour.Colour;
import com.norsazo.saveditems.Saveable;
import com.google.common.base.Preconditions;

public abstract class ScrapbookListItem {
    public interface ScrapbookListItemListener {
        void onLogOut();

        void onSaveItem(Saveable saveable, View sharedElement);

        void onVisualize(Colour colour);
    }

    private final Context context;
    private final ScrapbookListItemListener listItemListener;

    protected ScrapbookListItem(Context context, ScrapbookListItemListener listItemListener) {
        this.context = context;

        // A null listener fails here, when the row is built, rather than later on the first button
        // tap; the context is stored without any check.
        this.listItemListener = Preconditions.checkNotNull(listItemListener,
                "ScrapbookListItemListener must not be null");
    }

    protected Context getContext() {
        return context;
    }

    protected ScrapbookListItemListener getListener() {
        return listItemListener;
    }

    public abstract View getView(View convertView, ViewGroup parent);

    public abstract boolean isEnabled();
}
