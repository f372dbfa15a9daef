/*
 * Shows one leaf collection as a grid of small paint chips and image graphics, and reacts when a
 * chip is tapped. newInstance stores the collection name in the arguments, and onCreate uses the
 * injected repository to look the collection up by that name. onViewCreated reads the collection's
 * ColourArrangement, sizes the CollectionLayoutView to it, and places a chip for each cell with a
 * colour and an ImageView for each graphic. A chip tap logs an analytics event. It then either
 * hands the colour back to a caller that is picking a colour or opens that colour's detail screen.
 */
package com.norsazo.cooper.colour.collection;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.colour.collection.Collection;
import com.norsazo.colour.collection.CollectionsRepository;
import com.norsazo.colour.collection.ColourArrangement;
import com.norsazo.colour.collection.Graphic;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.colour.ColourDetailFragment;
import com.norsazo.cooper.infrastructure.LocalBitmapLoader;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.views.CollectionLayoutView;
import com.norsazo.cooper.views.PaintColourView;
import com.google.common.base.Preconditions;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

public class SmallCollectionFragment extends BaseFragment
        implements View.OnClickListener {

    /**
     * These fields are package-visible because the inject adapter's injectMembers assigns them
     * directly.
     */
    @Inject CollectionsRepository collectionsRepo;
    @Inject ColourDataRepository colourRepo;
    @Inject DataLocalization dataLocalization;
    @Inject SavedItemsRepository savedItemsRepository;

    /**
     * Set in onCreate only when arguments exist. getTitle and onViewCreated dereference it, so the
     * fragment must be built through newInstance.
     */
    private Collection collection;

    @Override
    public String getTitle() {
        // The collection's stored name is used as a key into the keyvalue_collectionNames array to
        // produce the display title.
        return dataLocalization.localizedValue(
                collection.getName(),
                R.array.keyvalue_collectionNames);
    }

    public static SmallCollectionFragment newInstance(String collectionName) {
        SmallCollectionFragment fragment = new SmallCollectionFragment();

        Bundle arguments = new Bundle();
        // onCreate reads the name back under this exact key, so the two strings must stay
        // identical.
        arguments.putString("com.azkonobel.cooper.COLLECTION_NAME", collectionName);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the Bundle lacks this key, getString returns null, and checkNotNull turns that
            // into a NullPointerException carrying this message instead of a failed lookup later.
            String collectionName =
                    Preconditions.checkNotNull(
                            arguments.getString("com.azkonobel.cooper.COLLECTION_NAME"),
                            "Collection name passed in via SmallCollectionFragment arguments must not be null" );
            collection =
                    collectionsRepo.findCollectionWithName(
                            collectionName);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.fragment_small_collection,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CollectionLayoutView collectionLayout =
                (CollectionLayoutView) view.findViewById(R.id.collectionLayout);

        ColourArrangement colourArrangement =
                collection.getColourArrangement();
        int rows =
                colourArrangement.getRows();
        int columns =
                colourArrangement.getColumns();
        // The layout is given the grid size before any children are added, since each child is
        // positioned by row and column within it.
        collectionLayout.setDimensions(rows, columns);

        // Dimension resources come back as float pixels; rounding gives integer margins, e.g. 4.6
        // becomes 5.
        int marginX =
                Math.round(getResources().getDimension(R.dimen.small_collection_chip_margin_x));
        int marginY =
                Math.round(getResources().getDimension(R.dimen.small_collection_chip_margin_y));

        // Visits every cell row by row, turning each cell's colour id into a Colour through
        // colourRepo.
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int colourId =
                        colourArrangement.getColourId(row, column);
                Colour colour =
                        colourRepo.getColourWithId(colourId);
                // A cell whose id resolves to the Colour.NONE sentinel gets no chip, so that grid
                // position is left for a graphic or stays empty.
                if (colour != Colour.NONE) {
                    PaintColourView paintColourView =
                            new PaintColourView(getActivity(), null);
                    paintColourView.setSize(PaintColourView.ChipSize.SMALL);
                    paintColourView.setColour(
                            dataLocalization,
                            colour);
                    // Every chip routes taps to this fragment's onClick, which reads the Colour
                    // back from the view.
                    paintColourView.setOnClickListener(this);

                    // Each chip sits at its own row and column and spans exactly one row and one
                    // column.
                    CollectionLayoutView.LayoutParams layoutParams =
                            new CollectionLayoutView.LayoutParams(row, column, 1, 1);
                    layoutParams.setMargins(marginX, marginY, marginX, marginY);

                    collectionLayout.addView(paintColourView, layoutParams);
                }
            }
        }

        // Graphics are added after all chips; each starts at its row and column and covers a block
        // of several cells.
        for (Graphic graphic : colourArrangement.getGraphics()) {
            int row = graphic.getRow();
            int column = graphic.getColumn();
            int width = graphic.getWidth();
            int height = graphic.getHeight();

            // The asset path is turned into a URI so Picasso can load the image asynchronously
            // into the view.
            Uri imageUri =
                    LocalBitmapLoader.getUriForBitmapFromAssets(
                            getActivity(),
                            graphic.getImagePath());

            ImageView graphicImageView =
                    new ImageView(getActivity());
            // CENTER_CROP fills the whole multi-cell area while keeping the image's aspect ratio,
            // cropping whatever overflows.
            graphicImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Picasso.with(getActivity())
                    .load(imageUri)
                    .into(graphicImageView);

            CollectionLayoutView.LayoutParams layoutParams =
                    // Graphic height is passed before its width
                    new CollectionLayoutView.LayoutParams(row, column, height, width);
            layoutParams.setMargins(marginX, marginY, marginX, marginY);

            collectionLayout.addView(graphicImageView, layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        // Only chips are given this listener, but the type check keeps any other view from being
        // cast.
        if (view instanceof PaintColourView) {
            PaintColourView paintColourView =
                    (PaintColourView) view;
            Colour colour =
                    paintColourView.getColour();
            // The event is logged before the branch, so taps in both picking mode and browsing
            // mode are tracked.
            getAnalytics().trackEvent(Analytics.EventCategory.VIEW_ITEM, "ColourFromCollection",
                    Analytics.getLabelForColour(colour));

            // In picking mode a tap ends the flow: the colour is recorded as a recent colour and
            // its id is handed back through ColourPicking instead of opening details.
            if (ColourPicking.shouldProvideColourResult(
                    this)) {
                savedItemsRepository.saveRecentColour(colour);
                ColourPicking.onFragmentFinishedWithColourId(
                        this,
                        colour.getId());
            } else {
                ColourDetailFragment fragment =
                        ColourDetailFragment.newInstance(
                                colour.getId());
                // listener is inherited from BaseFragment and performs the navigation to the
                // detail fragment.
                listener.transitionToFragment(fragment);
            }
        }
    }

    @Override
    public String getAnalyticsName() {
        // This name differs from the list screen's CollectionList, so analytics can tell the two
        // screens apart.
        return "CollectionDetail";
    }
}
