/*
 * Renders a row of recently used colours as paint swatches under a fixed title, in the order the
 * saved-items repository returns them. Tapping a swatch saves that colour as recent again and then
 * passes its id to the listener. The row is rebuilt from the repository each time getView runs.
 */
package com.norsazo.cooper.colour.chooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.views.PaintColourView;

public class ChooseColourSectionRecentColours extends ChooseColourSection {

    /**
     * Read on each getView to build the cells, and written on each tap.
     */
    final SavedItemsRepository savedItemsRepo;
    final DataLocalization dataLocalization;

    public ChooseColourSectionRecentColours(Context context,
            ChooseColourSectionListener listener, SavedItemsRepository savedItemsRepo,
            DataLocalization dataLocalization) {
        super(context, listener);
        this.savedItemsRepo = savedItemsRepo;
        this.dataLocalization = dataLocalization;
    }

    View getView(View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_choose_colour_item, parent, false);
        }

        // Header title

        TextView headerTitleView = (TextView) view.findViewById(R.id.header_title);

        // List

        LinearLayout listView = (LinearLayout) view.findViewById(R.id.linear_layout);

        headerTitleView.setText(R.string.title_choose_recent_colours);

        // Removes the previous binding's swatches from a recycled row before refilling it.
        listView.removeAllViews();

        // Cells

        LayoutInflater rowInflater = LayoutInflater.from(getContext());

        for (final Colour colour : savedItemsRepo.getRecentColoursSortedByDate()) {

            // Passing listView with attachToRoot false builds the row's XML layout params for a
            // LinearLayout, while the view is added explicitly below.
            View cellView = rowInflater.inflate(R.layout.choose_colour_recent_colour, listView, false);

            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The colour is saved before the listener is called, so the repository has
                    // recorded the pick by the time the listener runs.
                    savedItemsRepo.saveRecentColour(colour);
                    getListener().onColourPickedWithId(colour.getId());
                }
            });

            final PaintColourView colourView = (PaintColourView) cellView.findViewById(R.id.paint_colour_view);

            colourView.setColour(dataLocalization, colour);

            listView.addView(cellView);

        }

        return view;

    }

}
