/*
 * Binds one saved colour to a recycled row that shows a paint swatch, a visualize button and a
 * save toggle. getView inflates the layout only when no view is passed in, caches its child views
 * in a ViewHolder stored as the tag, and then rebinds everything on every call. Button taps go
 * through the inherited listener, and the save button's icon and title are recalculated from
 * savedItemsRepository each time the row is bound or toggled.
 */
package com.norsazo.cooper.scrapbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.views.CooperActionButton;
import com.norsazo.cooper.views.PaintColourView;

/**
 * Shows a colour from the scrapbook with visualize and save buttons.
 */
public class ScrapbookListItemColour extends ScrapbookListItem {
    private final DataLocalization dataLocalization;
    private final Colour colour;
    private final SavedItemsRepository savedItemsRepository;

    ScrapbookListItemColour(Context context, DataLocalization dataLocalization, Colour colour,
            SavedItemsRepository savedItemsRepository, ScrapbookListItemListener listItemListener) {
        super(context, listItemListener);

        this.dataLocalization = dataLocalization;

        this.colour = colour;
        this.savedItemsRepository = savedItemsRepository;
    }

    public Colour getColour() {
        return colour;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Inflation and child lookups happen only on a fresh view; a recycled view already carries
        // its ViewHolder in the tag.
        if (convertView == null) {
            // create view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_scrapbook_colour_item, parent,
                    false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.paintColourView = (PaintColourView) convertView.findViewById(R.id.paint_colour_view);
            viewHolder.visualizeButton = (CooperActionButton) convertView.findViewById(R.id.visualize_button);
            viewHolder.saveButton = (CooperActionButton) convertView.findViewById(R.id.save_button);

            convertView.setTag(viewHolder);
        }

        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Set data
        viewHolder.paintColourView.setColour(dataLocalization, colour);
        // Click listeners are set again on every bind because a recycled view may still hold
        // listeners that point at a previously bound colour.
        viewHolder.visualizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onVisualize(colour);
            }
        });
        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is refreshed straight after the toggle request, using whatever
                // isItemSaved returns at that moment.
                getListener().onSaveItem(colour, viewHolder.paintColourView);
                updateSavedIcon(viewHolder.saveButton);
            }
        });
        // Also runs on every bind, so a recycled row never shows the saved state of the colour it
        // showed before.
        updateSavedIcon(viewHolder.saveButton);

        return convertView;
    }

    private void updateSavedIcon(CooperActionButton actionButton) {
        // Saved and unsaved states differ in both the icon and the title text, so the two are
        // always set as a pair.
        if (savedItemsRepository.isItemSaved(colour)) {
            actionButton.setIconDrawable(getContext().getResources().getDrawable(R.drawable.ic_saveable_saveditems_saved));
            actionButton.setTitle(getContext().getString(R.string.action_button_title_saved_colour));
        } else {
            actionButton.setIconDrawable(getContext().getResources().getDrawable(R.drawable.ic_saveable_saveditems_normal));
            actionButton.setTitle(getContext().getString(R.string.action_button_title_save_colour));
        }
    }

    @Override
    public boolean isEnabled() {
        // Returning true lets a row tap reach the fragment, which opens the colour detail screen.
        return true;
    }

    // ********************************************************************************************
    // ViewHolder
    // ********************************************************************************************

    private static class ViewHolder {
        public PaintColourView paintColourView;
        public CooperActionButton visualizeButton;
        public CooperActionButton saveButton;
    }

}
