/*
 * Lets the user pick paint colours from a photo by dragging a lens over it. The photo named by the
 * arguments is loaded into the image view, and every touch on the lens container moves the lens
 * there. The point under the lens is turned into bitmap pixels, a small window around it is
 * averaged, and the repository is asked for the nearest colours. Those colours fill three chips
 * created once in onViewCreated. A tapped chip either returns its colour to the caller in picking
 * mode or opens the colour's detail screen.
 */
package com.norsazo.cooper.colour;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.base.Extras;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.views.PaintColourView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import javax.inject.Inject;

/**
 * Shows a photo with a lens the user drags over it; the paint colours closest to the colour under
 * the lens are offered as chips. Picking a chip returns its colour when picking, otherwise opens
 * its detail screen.
 */
public class ColourFromPhotoFragment extends BaseFragment {

    private static final String TAG = "ColourFromPhoto";
    /**
     * Both the number of chips created and the number of colours asked for; showClosestColours
     * assumes the first this-many children of the buttons layout are those chips.
     */
    private static final int NUMBER_OF_CLOSEST_COLOURS = 3;
    /** Pixels averaged on each side of the lens centre, so single noisy pixels do not decide. */
    private static final int SAMPLE_RADIUS = 2;

    @Inject ColourDataRepository colourRepo;
    @Inject DataLocalization dataLocalization;
    @Inject SavedItemsRepository savedItemsRepo;

    private ImageView photoView;
    private View lensContainer;
    private View lens;
    private View instructions;
    private TextView colourNameView;
    private LinearLayout colourButtonsLayout;

    /**
     * Only builds the arguments; the caller sets them on the fragment, and onViewCreated reads the
     * photo URI back from them.
     */
    public static Bundle createArgsBundle(Uri photoUri) {
        Bundle args = new Bundle();
        args.putParcelable(Extras.PHOTO_URI, photoUri);
        return args;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_activity_colour_from_photo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_colour_from_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView = (ImageView) view.findViewById(R.id.photo);
        lensContainer = view.findViewById(R.id.lens_container);
        lens = view.findViewById(R.id.lens);
        instructions = view.findViewById(R.id.instructions);
        colourNameView = (TextView) view.findViewById(R.id.colour_name);
        colourButtonsLayout = (LinearLayout) view.findViewById(R.id.colour_buttons_layout);

        // Each chip gets width 0 and weight 1, so the chips share the row equally. The click
        // listener reads the chip's colour at tap time, so it follows whatever showClosestColours
        // last bound.
        for (int i = 0; i < NUMBER_OF_CLOSEST_COLOURS; i++) {
            final PaintColourView chip = new PaintColourView(getActivity(), null);
            chip.setSize(PaintColourView.ChipSize.SMALL);
            chip.setVisibility(View.INVISIBLE);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickColour(chip.getColour());
                }
            });
            colourButtonsLayout.addView(chip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        lensContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hidden on every touch, so the hint disappears as soon as the user first touches
                // the photo.
                instructions.setVisibility(View.GONE);
                moveLensTo(event.getX(), event.getY());
                // Consuming the down event is what makes the view keep receiving the move events
                // of the same drag.
                return true;
            }
        });

        // The photo is fitted to the view, so the bitmap under the lens is about screen-sized.
        final Uri photoUri = getArguments().getParcelable(Extras.PHOTO_URI);
        // fit() waits until the view has been measured and scales the image to it, and
        // centerInside keeps the aspect ratio, which can leave empty bands beside the photo.
        Picasso.with(getActivity()).load(photoUri).fit().centerInside().into(photoView, new Callback() {
            @Override
            public void onSuccess() {
                // The lens starts over the middle of the photo.
                if (isAdded())
                    moveLensTo(lensContainer.getWidth() / 2f, lensContainer.getHeight() / 2f);
            }

            @Override
            public void onError() {
                Log.e(TAG, "Unable to load the photo " + photoUri);
            }
        });
    }

    /**
     * Centres the lens on a point of the lens container and offers the colours closest to the
     * photo under it.
     */
    private void moveLensTo(float x, float y) {
        // Drags continue to report points outside the container. Clamping keeps the lens centre
        // inside it: on a 300 px wide container, x = -15 becomes 0 and x = 320 becomes 300.
        x = Math.max(0, Math.min(x, lensContainer.getWidth()));
        y = Math.max(0, Math.min(y, lensContainer.getHeight()));
        // Offsets by half the lens size so the lens is centred on the point: a 60 px lens at x =
        // 100 gets setX(70).
        lens.setX(x - lens.getWidth() / 2f);
        lens.setY(y - lens.getHeight() / 2f);
        lens.setVisibility(View.VISIBLE);

        // The container and the photo are siblings, so this turns the point into photo coordinates.
        int[] rgb = sampleColourAt(x + lensContainer.getLeft() - photoView.getLeft(),
                y + lensContainer.getTop() - photoView.getTop());
        // Null means the point lies on an empty band beside the photo, so the name and chips from
        // the last hit on the photo stay shown.
        if (rgb != null)
            showClosestColours(rgb);
    }

    /**
     * Averages the photo's pixels around a point of the photo view; null when the point is not on
     * the photo.
     */
    private int[] sampleColourAt(float x, float y) {
        Drawable drawable = photoView.getDrawable();
        // A missing drawable also fails this test, so touches before the photo has loaded return
        // null.
        if (!(drawable instanceof BitmapDrawable))
            return null;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        Matrix viewToDrawable = new Matrix();
        // The image matrix maps drawable coordinates into the view's content area. Padding is
        // removed first, and then the inverse matrix maps the point back into the drawable.
        photoView.getImageMatrix().invert(viewToDrawable);
        float[] point = { x - photoView.getPaddingLeft(), y - photoView.getPaddingTop() };
        viewToDrawable.mapPoints(point);
        // Drawable coordinates use the intrinsic size, which can differ from the bitmap's pixel
        // size. If the bitmap is 800 px wide and the intrinsic width is 400, a point at 100.5 maps
        // to column 201.
        int px = (int) (point[0] * bitmap.getWidth() / drawable.getIntrinsicWidth());
        int py = (int) (point[1] * bitmap.getHeight() / drawable.getIntrinsicHeight());
        if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight())
            return null;

        int[] sum = new int[3];
        int count = 0;
        // With a radius of 2 the window is up to 5 by 5 pixels, clipped at the edges. At pixel (0,
        // 0) only a 3 by 3 block is read. The bounds check above keeps count at least 1.
        for (int i = Math.max(0, px - SAMPLE_RADIUS); i <= Math.min(bitmap.getWidth() - 1, px + SAMPLE_RADIUS); i++) {
            for (int j = Math.max(0, py - SAMPLE_RADIUS); j <= Math.min(bitmap.getHeight() - 1, py + SAMPLE_RADIUS); j++) {
                int pixel = bitmap.getPixel(i, j);
                sum[0] += Color.red(pixel);
                sum[1] += Color.green(pixel);
                sum[2] += Color.blue(pixel);
                count++;
            }
        }
        // Integer division truncates, so red values summing to 1262 over 25 pixels give 50.
        return new int[] { sum[0] / count, sum[1] / count, sum[2] / count };
    }

    private void showClosestColours(int[] rgb) {
        // The resource flag chooses whether only colours that have schemes are matched.
        List<Colour> closest = getResources().getBoolean(R.bool.matchOnlyColoursWithSchemes)
                ? colourRepo.getClosestColoursWithSchemesForRGB(rgb[0], rgb[1], rgb[2], NUMBER_OF_CLOSEST_COLOURS)
                : colourRepo.getClosestColoursForRGB(rgb[0], rgb[1], rgb[2], NUMBER_OF_CLOSEST_COLOURS);

        // With no matches the name is cleared, and the loop below hides every chip.
        colourNameView.setText(closest.isEmpty() ? "" : dataLocalization.getLocalizedColourName(closest.get(0)));
        for (int i = 0; i < NUMBER_OF_CLOSEST_COLOURS; i++) {
            PaintColourView chip = (PaintColourView) colourButtonsLayout.getChildAt(i);
            if (i < closest.size()) {
                chip.setColour(dataLocalization, closest.get(i));
                chip.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the remaining chips keep their equal slots
                // instead of widening.
                chip.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void pickColour(Colour colour) {
        if (ColourPicking.shouldProvideColourResult(this)) {
            // In picking mode the colour is saved as a recent colour before its id is handed back
            // through ColourPicking.
            savedItemsRepo.saveRecentColour(colour);
            ColourPicking.onFragmentFinishedWithColourId(this, colour.getId());
        } else {
            getAnalytics().trackEvent(Analytics.EventCategory.VIEW_ITEM, "ColourFromPhoto", Analytics.getLabelForColour(colour));
            listener.transitionToFragment(ColourDetailFragment.newInstance(colour.getId()));
        }
    }

    @Override
    public String getAnalyticsName() {
        return "ColourFromPhotoLens";
    }
}
