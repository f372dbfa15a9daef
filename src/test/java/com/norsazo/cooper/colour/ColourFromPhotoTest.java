/*
 * Drives the whole route from a photo to a paint colour, with Robolectric standing in for the
 * device, and checks the nearest-colour queries that the route relies on. The first test goes from
 * the home screen's pick-colour button to the photo source screen. It first checks the storage
 * error on the camera path, then feeds a generated one-colour photo back through
 * PhotoAcquirerActivity as a gallery result. The second test asks the colour repository directly
 * for the nearest colours to the same RGB value. photoOf writes the picture to a temporary PNG and
 * returns a file Uri, the form in which a gallery result carries it.
 */
package com.norsazo.cooper.colour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.colour.chooser.ChooseColourFragment;
import com.norsazo.cooper.infrastructure.PhotoAcquirerActivity;
import com.norsazo.cooper.views.PaintColourView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Native graphics mode is needed so the generated bitmap really holds its pixels, and the decoded
 * photo yields the colour that was painted into it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColourFromPhotoTest {

    @Test public void aGalleryPhotoOffersItsNearestColoursAndOneOpens() throws Exception {
        final HomeActivity home = LaunchedApp.launch();
        // The device starts with a camera, the camera permission and mounted storage, so that the
        // next step changes only the storage.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home.findViewById(R.id.pick_colour_button).performClick();
        View source = ColourScreens.current(home, PhotoSourceFragment.class).getView();

        // The storage goes before the camera is asked: the photo has nowhere to go, and the app says so.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        source.findViewById(R.id.button_photo_from_camera).performClick();
        // Robolectric records started activities but does not run them, so the acquirer is built
        // by hand from the intent that the home screen started.
        Robolectric.buildActivity(PhotoAcquirerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals("The photo could not be saved: there is no storage to save it in.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        source.findViewById(R.id.button_photo_from_gallery).performClick();

        // The gallery path starts PhotoAcquirerActivity too, and that activity in turn starts an
        // ACTION_GET_CONTENT pick.
        Intent acquire = shadowOf(home).getNextStartedActivity();
        PhotoAcquirerActivity acquirer = Robolectric.buildActivity(PhotoAcquirerActivity.class, acquire).setup().get();
        Intent gallery = shadowOf(acquirer).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery's answer carries the Uri of the one-colour photo as its data.
        shadowOf(acquirer).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photoOf(Color.rgb(135, 165, 120))));
        // The acquirer's result intent is handed back to the home screen as the answer to its own
        // request, which opens the colour-from-photo screen.
        shadowOf(home).receiveResult(acquire, Activity.RESULT_OK, shadowOf(acquirer).getResultIntent());

        final ColourFromPhotoFragment lens = ColourScreens.current(home, ColourFromPhotoFragment.class);
        final TextView name = lens.getView().findViewById(R.id.colour_name);
        LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                // Picasso fits the photo to the view on the next frame, so time has to pass.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return name.getText().length() > 0;
            }
        });
        assertEquals("Sage Leaf", name.getText().toString());
        LinearLayout chips = lens.getView().findViewById(R.id.colour_buttons_layout);
        // One chip appears for each nearby colour offered, three here, and the first opens that
        // colour, whose name becomes the activity title.
        assertEquals(3, chips.getChildCount());
        chips.getChildAt(0).performClick();
        assertEquals("Sage Leaf", home.getTitle().toString());
    }

    @Test public void theNearestColoursComeNearestFirstAlsoWhenThereAreFewerThanAsked() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ColourDataRepository colours = LaunchedApp.injected(ColourScreens.current(home, ChooseColourFragment.class), ColourDataRepository.class);
        List<Integer> ids = new ArrayList<Integer>();
        // Five colours with schemes are asked for, but only ids 8, 11 and 2 come back, nearest
        // first.
        for (Colour colour : colours.getClosestColoursWithSchemesForRGB(135, 165, 120, 5)) {
            ids.add(colour.getId());
        }
        assertEquals(Arrays.asList(8, 11, 2), ids);  // only three colours have schemes
        // Without the scheme filter, id 8 is still the nearest of the three.
        assertEquals(8, colours.getClosestColoursForRGB(135, 165, 120, 3).get(0).getId());
    }

    /** A one-colour photo, as the gallery hands it over. */
    private static Uri photoOf(int colour) throws Exception {
        // A 60 by 40 bitmap is filled with the single colour, so every pixel of the photo has the
        // same RGB value.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file Uri has the form that a gallery result delivers, and PhotoAcquirerActivity
        // passes it on unchanged.
        return Uri.fromFile(file);
    }
}
