/*
 * Renders a row headed by the palette title string, with one image cell per palette id, and each
 * tapped cell sends its id to the listener. Each cell derives an asset path from its id, sizes its
 * image view to a fixed height while keeping the asset's aspect ratio, and loads the masked image
 * through Picasso. The row is cleared and refilled from the id list on every getView call.
 */
package com.norsazo.cooper.colour.chooser;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.BitmapMasker;
import com.norsazo.cooper.infrastructure.LocalBitmapLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChooseColourSectionPalettes extends ChooseColourSection {

    /**
     * The order of this list is the order of the cells, and an empty list gives a header with no
     * cells.
     */
    private final List<String> paletteIds;

    public ChooseColourSectionPalettes(Context context, List<String> paletteIds,
            ChooseColourSectionListener listener) {
        super(context, listener);
        this.paletteIds = paletteIds;
    }

    @Override
    View getView(View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_choose_colour_item, parent, false);
        }

        // Header title

        TextView headerTitleView = (TextView) view.findViewById(R.id.header_title);
        headerTitleView.setText(R.string.title_choose_palette);

        // List

        LinearLayout listView = (LinearLayout) view.findViewById(R.id.linear_layout);

        // Clearing is needed because a recycled row still holds the previous cells.
        listView.removeAllViews();

        // Cells

        for (final String paletteId : this.paletteIds) {

            View cellView = new PaletteView(getContext(), paletteId);

            // The id captured by this cell, not its position, goes to the listener.
            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getListener().onPalettePickedWithId(paletteId);
                }
            });

            listView.addView(cellView);

        }

        return view;

    }

    private static class PaletteView extends FrameLayout {

        public PaletteView(Context context, String paletteId) {
            super(context, null);

            LayoutInflater inflater = LayoutInflater.from(context);

            View parentView = inflater.inflate(R.layout.choose_colour_palette, this, true);

            // Each id maps to one asset path, so the id autumn becomes
            // palette/autumn_palette_icon.png.
            String imagePath = String.format("palette/%s_palette_icon.png", paletteId);

            ImageView imageView = (ImageView) parentView.findViewById(R.id.image_view);

            int[] dimensions = LocalBitmapLoader.getBitmapDimensionsFromAssets(getContext(), imagePath);

            int desiredHeight = getContext().getResources().getDimensionPixelSize(R.dimen.choose_colour_palette_icon_height);

            // Same aspect-ratio scaling as the collection image cells: a 300×150 icon at a 75 px
            // height gives a ratio of 0.5 and a width of 150.
            float ratio = (float) desiredHeight / (float) dimensions[1];

            int desiredWidth = Math.round(((float) dimensions[0]) * ratio);

            ViewGroup.LayoutParams params = imageView.getLayoutParams();

            params.width = desiredWidth;
            params.height = desiredHeight;

            imageView.setLayoutParams(params);

            Uri uri = LocalBitmapLoader.getUriForBitmapFromAssets(getContext(), imagePath);
            Picasso.with(getContext()).load(uri).transform(new BitmapMasker(context)).into(imageView);

        }

    }

}
