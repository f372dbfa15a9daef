/*
 * Row holding a single log-out button, whose taps go to the listener's onLogOut. The row itself
 * reports as not enabled, so taps on the row outside the button are ignored and only the button
 * acts.
 */
package com.norsazo.cooper.scrapbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsazo.cooper.R;
import com.norsazo.cooper.views.CooperActionButton;

/**
 * Log out.
 */
public class ScrapbookListItemLogOut extends ScrapbookListItem {

    ScrapbookListItemLogOut(Context context, ScrapbookListItemListener listItemListener) {
        super(context, listItemListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // create view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_scrapbook_log_out_item, parent,
                    false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.logOutButton = (CooperActionButton) convertView.findViewById(R.id.log_out_button);
            // The click handler is attached only when the view is inflated, so a recycled view
            // keeps the handler from the item that first created it; no per-item data is bound.
            viewHolder.logOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListener().onLogOut();
                }
            });


            convertView.setTag(viewHolder);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled() {
        // False keeps the list from treating this row as tappable; showItemDetails would also
        // ignore it.
        return false;
    }

    // ********************************************************************************************
    // ViewHolder
    // ********************************************************************************************

    private static class ViewHolder {
        public CooperActionButton logOutButton;
    }
}
