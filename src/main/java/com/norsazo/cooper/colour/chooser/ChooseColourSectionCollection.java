/*
 * Renders one collection as a titled row of clickable cells, one per sub-collection, and each cell
 * reports its sub-collection to the listener when tapped. The display style of a sub-collection
 * picks the cell type: a paint swatch, an icon image beside a title, or a masked image sized to a
 * fixed height. Images are read from assets and loaded through Picasso. A reused row is cleared
 * and refilled on every getView call, and a small square spacer is inserted only after an
 * icon-style cell that has another sub-collection after it.
 */
package com.norsazo.cooper.colour.chooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.colour.collection.Collection;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.BitmapMasker;
import com.norsazo.cooper.infrastructure.LocalBitmapLoader;
import com.norsazo.cooper.views.PaintColourView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ChooseColourSectionCollection extends ChooseColourSection {

    /**
     * The collection whose name forms the header and whose sub-collections become the cells.
     */
    private final Collection collection;
    private final DataLocalization dataLocalization;

    public ChooseColourSectionCollection(Context context, ChooseColourSectionListener listener,
            Collection collection, DataLocalization dataLocalization) {
        super(context, listener);
        this.collection = collection;
        this.dataLocalization = dataLocalization;
    }

    @Override
    View getView(View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_choose_colour_item, parent, false);
        }

        // Header title

        String localizedName = this.dataLocalization.getLocalizedCollectionNameForMenu(this.collection.getName());

        TextView headerTitleView = (TextView) view.findViewById(R.id.header_title);

        // An empty localized name hides the header entirely rather than leaving a blank title.
        if (localizedName.length() > 0) {
            headerTitleView.setVisibility(View.VISIBLE);
            headerTitleView.setText(localizedName);
        } else {
            headerTitleView.setVisibility(View.GONE);
        }

        // List

        LinearLayout listView = (LinearLayout) view.findViewById(R.id.linear_layout);

        // A recycled row still holds the previous binding's cells and spacers, and without
        // clearing they would pile up.
        listView.removeAllViews();

        // Cells

        boolean firstIcon = true;

        for (final Collection subcollection : this.collection.getSubCollections()) {

            // a gap follows each icon cell
            if (!firstIcon) {

                // The flag is false here only when the previous iteration's cell was ICON style,
                // so a square gap of choose_colour_item_gap pixels appears only before a cell that
                // follows an icon cell.
                View spaceView = new View(getContext());

                int space = getContext().getResources().getDimensionPixelSize(R.dimen.choose_colour_item_gap);

                listView.addView(spaceView, new LinearLayout.LayoutParams(space, space));

            }

            // Reset before each cell so that only the ICON case below can request a gap before the
            // next one.
            firstIcon = true;

            View cellView = null;

            // A style not handled here leaves cellView null, and the sub-collection then gets no
            // cell.
            switch (subcollection.getDisplayStyle()) {

                case COLOUR:
                    cellView = new CollectionColourIconView(getContext(), subcollection, this.dataLocalization);
                    break;

                case ICON:
                    cellView = new CollectionImageIconView(getContext(), subcollection, this.dataLocalization);
                    firstIcon = false;
                    break;

                case IMAGE:
                    cellView = new CollectionImageButtonView(getContext(), subcollection);
                    break;

            }

            if (cellView != null) {

                // Each cell captures its own final subcollection, so a tap reports that
                // sub-collection and not a position.
                cellView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getListener().onCollectionPicked(subcollection);
                    }
                });

                listView.addView(cellView);

            }

        }

        return view;

    }

    /**
     * Swatch cell that inflates its layout into itself and shows the sub-collection's icon colour,
     * labelled with its localized menu name.
     */
    private static class CollectionColourIconView extends FrameLayout {

        public CollectionColourIconView(Context context, Collection collection,
                DataLocalization dataLocalization) {
            super(context, null);

            LayoutInflater inflater = LayoutInflater.from(context);

            View parentView = inflater.inflate(R.layout.choose_colour_collection_colour_icon, this, true);

            PaintColourView colourView = (PaintColourView) parentView.findViewById(R.id.paint_colour_view);

            colourView.setColour(collection.getIconColourRGB(), dataLocalization.getLocalizedCollectionNameForMenu(collection.getName()));

        }

    }

    /**
     * Image cell whose image keeps its aspect ratio at the fixed height from
     * choose_colour_collection_image_height.
     */
    private static class CollectionImageButtonView extends FrameLayout {

        public CollectionImageButtonView(Context context, Collection collection) {
            super(context, null);

            LayoutInflater inflater = LayoutInflater.from(context);

            View parentView = inflater.inflate(R.layout.choose_colour_collection_image_button, this, true);

            ImageView imageView = (ImageView) parentView.findViewById(R.id.image_view);

            int[] dimensions = LocalBitmapLoader.getBitmapDimensionsFromAssets(getContext(), collection.getImagePath());

            int desiredHeight = getContext().getResources().getDimensionPixelSize(R.dimen.choose_colour_collection_image_height);

            // Scales the asset to the target height and assumes a non-zero asset height: a 400×200
            // asset at a 100 px height gives a ratio of 0.5 and a width of 200.
            float ratio = (float) desiredHeight / (float) dimensions[1];

            int desiredWidth = Math.round(((float) dimensions[0]) * ratio);

            // The size is set from the asset dimensions before the asynchronous Picasso load, so
            // the cell already has its final size while the image is still loading.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();

            params.width = desiredWidth;
            params.height = desiredHeight;

            imageView.setLayoutParams(params);

            Uri uri = LocalBitmapLoader.getUriForBitmapFromAssets(getContext(), collection.getImagePath());
            // Picasso applies the BitmapMasker transformation before placing the result in the
            // image view.
            Picasso.with(getContext()).load(uri).transform(new BitmapMasker(context)).into(imageView);

        }

    }

    /**
     * Icon cell that shows the localized name, with the asset image placed as a left compound
     * drawable once Picasso delivers it.
     */
    private static class CollectionImageIconView extends FrameLayout {

        /**
         * Picasso keeps only a weak reference to a Target, so this field holds the strong
         * reference that keeps the callback alive until the bitmap arrives.
         */
        private Target compoundDrawableTarget;

        public CollectionImageIconView(Context context, Collection collection,
                DataLocalization dataLocalization) {
            super(context, null);

            LayoutInflater inflater = LayoutInflater.from(context);

            View parentView = inflater.inflate(R.layout.choose_colour_collection_image_icon, this, true);

            String localizedName = dataLocalization.getLocalizedCollectionNameForMenu(collection.getName());

            TextView titleView = (TextView) parentView.findViewById(R.id.title_view);
            titleView.setText(localizedName);

            Uri uriForBitmap = LocalBitmapLoader.getUriForBitmapFromAssets(getContext(), collection.getImagePath());

            this.compoundDrawableTarget = new CompoundDrawableTarget(titleView);

            Picasso.with(getContext()).load(uriForBitmap).into(this.compoundDrawableTarget);

        }

        /**
         * Non-static, so getResources() resolves to the enclosing view's resources when the bitmap
         * is wrapped.
         */
        private class CompoundDrawableTarget implements com.squareup.picasso.Target {

            private final TextView textView;

            public CompoundDrawableTarget(TextView textView) {
                this.textView = textView;
            }

            /**
             * A failed load leaves the title showing without an icon.
             */
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // Do nothing
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Do nothing
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                // Uses the drawable's intrinsic bounds, so the loaded bitmap's size sets the icon
                // size to the left of the title.
                this.textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

}
