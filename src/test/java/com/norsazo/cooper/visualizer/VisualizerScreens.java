package com.norsazo.cooper.visualizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Extras;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.views.PaintColourView;
import com.string.core.ShadowStringOGL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Ways through the visualizer screens as a user takes them, from the home screen. Colours 4
 * (Sunflower), 8 (Sage Leaf) and 10 (Harbour Blue) are in the bundled data.
 */
final class VisualizerScreens {
    /**
     * These are colour ids in the bundled data, not positions in any list.
     */
    static final int SAGE_LEAF = 8;
    static final int HARBOUR_BLUE = 10;
    static final int SUNFLOWER = 4;

    private VisualizerScreens() {
    }

    static void idle() {
        // Runs every message queued on the main looper, so posted UI work is done before the next
        // step looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The live or photo choice of the visualizer section. */
    static VisualizerLaunchFragment launchChoice(HomeActivity home) {
        Fragment section = LaunchedApp.open(home, "VISUALIZER");
        // The choice sits in a child fragment of the section, not in the activity's fragment
        // manager.
        return (VisualizerLaunchFragment) section.getChildFragmentManager().findFragmentById(R.id.launch_frame);
    }

    static AlertDialog latestDialog() {
        // Returns the most recent dialog. If no new dialog has appeared, an earlier one from the
        // same test comes back.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        idle();
    }

    /** A phone with a camera and the motion sensors that the live visualizer needs. */
    static void cameraPhoneWithMotionSensors() {
        Context app = RuntimeEnvironment.getApplication();
        for (String feature : new String[] { PackageManager.FEATURE_CAMERA_ANY, PackageManager.FEATURE_SENSOR_COMPASS,
                PackageManager.FEATURE_SENSOR_GYROSCOPE, PackageManager.FEATURE_SENSOR_ACCELEROMETER }) {
            // Each feature is both reported by hasSystemFeature and listed among the available
            // features, so either kind of query finds it.
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
            FeatureInfo info = new FeatureInfo();
            info.name = feature;
            shadowOf(app.getPackageManager()).addSystemAvailableFeature(info);
        }
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] { Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ROTATION_VECTOR }) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        // The camera reports its field of view and focus modes, as a phone's camera does.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("horizontal-view-angle", "60.0");
        parameters.set("vertical-view-angle", "47.0");
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_INFINITY);
        // Released so the camera is free when the visualizer opens it.
        camera.release();
    }

    /**
     * A photo of two walls side by side, the left one in the first colour and the right one in the
     * second, as a file that the gallery hands out.
     */
    static Uri photoOfTwoWalls(int left, int right) throws Exception {
        // At 800 × 600 the left wall covers x 0..399 and the right covers 400..799. Taps at 0.25
        // and 0.75 land in the middle of each.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(left);
        Canvas rightHalf = new Canvas(photo);
        // The clip limits the second fill to the right half, over the first colour, which covers
        // the whole bitmap.
        rightHalf.clipRect(400, 0, 800, 600);
        rightHalf.drawColor(right);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "gallery-photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the wall colours come back exactly. PNG ignores the quality
            // value.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * From the launch choice: photo, from the gallery (which hands out the photo), an interior or
     * an exterior; returns the intent of the visualizer that opens.
     */
    static Intent choosePhoto(Activity host, VisualizerLaunchFragment launch, Uri galleryPhoto, int photoTypeButton) throws Exception {
        launch.getView().findViewById(R.id.photo_visualizer_layout).performClick();
        // The first dialog picks the source, and its positive button is "Choose from gallery".
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        Intent acquire = shadowOf(host).getNextStartedActivity();
        // Built from the class named in the intent, so this works whichever activity the app
        // starts to acquire the photo.
        Activity acquirer = Robolectric.buildActivity(
                Class.forName(acquire.getComponent().getClassName()).asSubclass(Activity.class), acquire).setup().get();
        Intent gallery = shadowOf(acquirer).getNextStartedActivity();
        shadowOf(acquirer).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(galleryPhoto));
        // Results are passed on by hand, from the gallery to the acquirer to the host, as the
        // system would do.
        shadowOf(host).receiveResult(acquire, shadowOf(acquirer).getResultCode(), shadowOf(acquirer).getResultIntent());
        idle();
        // The second dialog picks the photo type: positive for an interior, negative for an
        // exterior.
        clickDialogButton(photoTypeButton);
        return shadowOf(host).getNextStartedActivity();
    }

    static VisualizerActivity open(Intent intent) {
        VisualizerActivity visualizer = Robolectric.buildActivity(VisualizerActivity.class, intent).setup().get();
        // One frame is drawn so the scene exists before any chip is used or any tap is made.
        drawFrame(visualizer);
        return visualizer;
    }

    /**
     * From the home screen: the visualizer section, an interior photo of a sage and a blue wall,
     * Harbour Blue on the left wall and Sunflower on the right one.
     */
    static VisualizerActivity paintedPhoto(HomeActivity home) throws Exception {
        // The left wall is sage and the right one blue. Sampling the left wall must offer Sage
        // Leaf first.
        Uri photo = photoOfTwoWalls(Color.rgb(140, 160, 125), Color.rgb(80, 130, 170));
        VisualizerActivity visualizer = open(choosePhoto(home, launchChoice(home), photo, AlertDialog.BUTTON_POSITIVE));
        // Each colour is chosen just before its tap, and the tap paints the wall under it with
        // that chip's colour.
        chooseColour(visualizer, 0, HARBOUR_BLUE);
        tap(visualizer, 0.25f, 0.5f);
        chooseColour(visualizer, 1, SUNFLOWER);
        tap(visualizer, 0.75f, 0.5f);
        return visualizer;
    }

    static VisualizerFragment fragment(VisualizerActivity visualizer) {
        return (VisualizerFragment) visualizer.getSupportFragmentManager().findFragmentById(R.id.visualizer_frame);
    }

    static View surface(VisualizerActivity visualizer) {
        // The drawing surface is the fragment's first child view.
        return ((ViewGroup) fragment(visualizer).getView()).getChildAt(0);
    }

    static PaintColourView chip(VisualizerActivity visualizer, int slot) {
        return (PaintColourView) ((ViewGroup) visualizer.findViewById(R.id.chips)).getChildAt(slot);
    }

    /** What the GL thread does for a frame; Robolectric runs no GL thread. */
    static void drawFrame(VisualizerActivity visualizer) {
        View surface = surface(visualizer);
        // Called with no GL object, so this only works while these callbacks do not use it.
        fragment(visualizer).onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
        fragment(visualizer).onDrawFrame(null);
        idle();
    }

    /** A tap on the picture at x, y (0..1 of its size). */
    static void tap(VisualizerActivity visualizer, float x, float y) {
        View surface = surface(visualizer);
        long now = SystemClock.uptimeMillis();
        // Fractions become pixels. For example, 0.25 of an 800-wide surface is x = 200.
        float px = x * surface.getWidth();
        float py = y * surface.getHeight();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        // The up comes 50 ms after the down at the same point, so it is a short tap rather than a
        // drag.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        idle();
    }

    /** Selects the chip if it is not the current one, then taps it for its actions. */
    static void chipActions(VisualizerActivity visualizer, int slot, int action) {
        // A click on a chip that is not current only selects it. The second click opens its list
        // of actions.
        if (ShadowStringOGL.latestScene().currentSlot != slot) {
            chip(visualizer, slot).performClick();
        }
        chip(visualizer, slot).performClick();
        // Action 0 chooses a colour, 1 samples one from the picture and 2 removes the chip's
        // colour.
        shadowOf(latestDialog().getListView()).performItemClick(action);
        idle();
    }

    /** The chip's first action opens the colour chooser, which answers with the colour. */
    static void chooseColour(VisualizerActivity visualizer, int slot, int colourId) {
        chipActions(visualizer, slot, 0);
        Intent chooser = shadowOf(visualizer).getNextStartedActivity();
        // Answers the way the chooser would, with a bundled colour id.
        shadowOf(visualizer).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(Extras.COLOUR_ID, colourId));
        idle();
    }

    /** The camera button saves the scene once the next frame is drawn. */
    static void save(VisualizerActivity visualizer) {
        visualizer.findViewById(R.id.button_take_photo).performClick();
        // Clicking only requests the save. It happens while the next frame is drawn.
        drawFrame(visualizer);
    }

    static List<SavedItemsRepository.Visualization> savedVisualizations(VisualizerActivity visualizer) {
        return fragment(visualizer).savedItemsRepository.getSavedItemsSortedByDate(SavedItemsRepository.Visualization.class);
    }
}
