/*
 * Tests the live visualizer with native graphics and a shadowed StringOGL renderer, whose latest
 * scene records the mode, orientation and frame it was given. openLive taps the live choice,
 * grants the camera permission it asks for, builds the visualizer from the started intent and
 * calls surfaceChanged by hand. The first test sends a rotation-vector event and a full-size
 * preview frame and checks that both reach the scene. It then checks that destroying the activity
 * releases the camera and removes every sensor listener. The second test sends a frame too short
 * for the renderer and checks the failure dialog, the stored failure count and that the live
 * choice is hidden.
 */
package com.norsazo.cooper.visualizer;

import static com.norsazo.cooper.visualizer.VisualizerScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.string.core.ShadowStringOGL;
import com.string.core.StringOGL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The live visualizer on a phone with a camera and motion sensors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowByteSnapshot.class)
public class LiveVisualizerTest {

    /** StringOGL keeps its sensor in a static field, which outlives a test's activities. */
    @After public void stopSensor() {
        StringOGL.stopSensor();
    }

    /**
     * The live choice asks for the camera, then opens the visualizer, whose surface starts the
     * camera preview.
     */
    private static ActivityController<VisualizerActivity> openLive(HomeActivity home) {
        launchChoice(home).getView().findViewById(R.id.live_visualizer_layout).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.CAMERA }, request.requestedPermissions);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is delivered to the home activity by hand, since Robolectric does not answer
        // permission requests itself. The grant above makes a later permission check pass.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });

        ActivityController<VisualizerActivity> live = Robolectric.buildActivity(VisualizerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        SurfaceView surface = (SurfaceView) surface(live.get());
        // The callbacks are copied first, so a callback that adds or removes another during
        // surfaceChanged does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        }
        return live;
    }

    private static Camera camera() {
        // Reads the private camera field of the processor behind the latest scene's renderer.
        return ReflectionHelpers.getField(StringOGL.getProcessor(ShadowStringOGL.latestScene().ogl), "camera");
    }

    @Test public void liveModeRunsOnTheCameraAndTheRotationSensor() throws Exception {
        cameraPhoneWithMotionSensors();
        HomeActivity home = LaunchedApp.launch();
        ActivityController<VisualizerActivity> live = openLive(home);
        ShadowStringOGL.Scene scene = ShadowStringOGL.latestScene();
        assertEquals(StringOGL.VisualisationMode.STANDARD, scene.visualisationMode);
        Camera camera = camera();
        assertTrue(shadowOf(camera).isPreviewing());

        SensorManager sensors = (SensorManager) live.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        drawFrame(live.get());
        // Before any sensor event the orientation is the identity quaternion, stored with w first.
        assertArrayEquals(new float[] { 1, 0, 0, 0 }, scene.orientation, 0);
        // A rotation vector's values are x, y, z and then the scalar part. Here z is 0.6 and w is
        // 0.8, a unit quaternion since 0.36 + 0.64 = 1.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[] { 0, 0, 0.6f, 0.8f }).build());
        // width × height × 3 / 2 is the size of a YUV 4:2:0 preview frame at 12 bits per pixel.
        // For example, 640 × 480 gives 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[scene.frameWidth * scene.frameHeight * 3 / 2]);
        drawFrame(live.get());
        assertEquals(scene.frameWidth * scene.frameHeight * 3 / 2, scene.frame.length);
        // The same quaternion is stored w first, so (0, 0, 0.6, 0.8) from the sensor becomes (0.8,
        // 0, 0, 0.6).
        assertArrayEquals(new float[] { 0.8f, 0, 0, 0.6f }, scene.orientation, 1e-6f);

        // Taking the activity through pause, stop and destroy must release the camera and remove
        // every sensor listener.
        live.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test public void aFrameTheRendererCannotUseCountsAsAFailureAndLeavesPhotosOnly() throws Exception {
        cameraPhoneWithMotionSensors();
        HomeActivity home = LaunchedApp.launch();
        ActivityController<VisualizerActivity> live = openLive(home);
        // Sixteen bytes is far below any full preview frame, so the renderer cannot use it.
        shadowOf(camera()).invokePreviewCallback(new byte[16]);
        drawFrame(live.get());
        assertEquals(home.getString(R.string.visualizer_failed), shadowOf(latestDialog()).getMessage().toString());
        // The count is read with a default of 0, so a value of 1 means exactly this one failure
        // was stored.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(home).getInt("com.norsazo.cooper.FAILURE_COUNT", 0));

        // Opening the choice screen again shows that the live option is hidden once this failure
        // is counted, leaving only photos.
        assertEquals(View.GONE, launchChoice(home).getView().findViewById(R.id.live_visualizer_layout).getVisibility());
    }
}
