/*
 * Feeds the barcode scanner a synthetic camera frame and checks what follows. Each scan builds a
 * CaptureActivity, calls surfaceCreated on the preview's surface holder callbacks by hand and
 * hands the activity's private camera a preview frame. That frame is made by drawing an EAN-13
 * barcode into the luma plane of an otherwise white, colourless NV21 buffer. A known code finishes
 * the scanner with a product code that home opens in its products section. An unknown one sets a
 * status that later reverts, and a refused camera permission cancels the scan.
 */
package com.norsazo.cooper.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.barcode.CaptureActivity;
import com.norsazo.cooper.base.Extras;
import com.norsazo.stubserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The scan: the products section starts the scanner, whose camera is fed a frame showing a
 * product's EAN-13 barcode; the product found opens in the products section.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /** Robolectric's camera gives 640x480 NV21 preview frames. */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    @Test public void scannedBarcodeOpensItsProduct() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        LaunchedApp.open(home, "PRODUCTS");
        // The camera permission is granted before the tap so the scanner can use the camera
        // without asking.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.scan_product_button).performClick();
        // The scanner is started for a result; the same intent is handed back to home below with
        // the scanner's result.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The scanner is expected to turn this EAN into product code 5211001.
        showFrame(capture, "5010212500019");
        // Decoding runs off the test's thread, so the test polls until the scanner finishes
        // itself.
        LaunchedApp.waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("5211001", result.getStringExtra(Extras.PRODUCT_CODE));

        // receiveResult delivers the scanner's result to home as the answer to the scan intent,
        // which opens the product.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, result);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ProductDetailsFragment);
        assertEquals("Vinyl Matt Emulsion", ((TextView) home.findViewById(R.id.productName)).getText().toString());
        ProductScreens.waitForPackshot(home);
    }

    @Test public void unknownBarcodeIsSaidSoAndScanningGoesOn() throws Exception {
        // The local server is started here, since this test skips LaunchedApp.launch but the
        // scanner still looks the code up.
        LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent()).setup().get();
        final TextView status = capture.findViewById(R.id.status_view);

        // This barcode matches no product, so the scanner shows the no-product status and stays
        // open.
        showFrame(capture, "501021250099");
        LaunchedApp.waitFor(() -> status.getText().toString().equals(capture.getString(R.string.barcode_no_product_status)));
        assertFalse(capture.isFinishing());
        // Idling the main looper by two seconds runs the delayed work that sets the status back to
        // its default text.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(capture.getString(R.string.barcode_default_status), status.getText().toString());
    }

    @Test public void scanWithoutTheCameraIsCancelled() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent()).setup().get();
        // No camera permission is granted in this test, so setup requests it, and CAMERA is the
        // first permission asked for.
        assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);

        // Answering the request with a denial finishes the scanner with RESULT_CANCELED.
        capture.onRequestPermissionsResult(shadowOf(capture).getLastRequestedPermission().requestCode,
                new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }

    /**
     * Carries the product scan mode extra that the capture activity is given when scanning
     * products.
     */
    private static Intent scanIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("SCAN_MODE", "PRODUCT_MODE");
    }

    /**
     * The preview surface comes up, the camera opens, and its next frame shows the barcode.
     */
    static void showFrame(CaptureActivity capture, String ean13) throws Exception {
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Calling surfaceCreated on each registered callback is what makes the capture activity
        // open its camera, so the camera field is set before it is read.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the activity's private field by reflection, and
        // invokePreviewCallback hands it the frame as its next preview.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame(ean13));
    }

    /**
     * An NV21 frame: the barcode drawn black on white across the middle, no colour.
     */
    private static byte[] frame(String ean13) {
        // The barcode is drawn 480 by 160; centred below, it starts at x = (640 - 480) / 2 = 80
        // and y = (480 - 160) / 2 = 160, using the matrix's actual size.
        BitMatrix bars = new EAN13Writer().encode(ean13, BarcodeFormat.EAN_13, 480, 160);
        // NV21 holds 640 × 480 luma bytes followed by half as many chroma bytes: 307200 + 153600 =
        // 460800.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // Luma 255 is white, and chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        int left = (WIDTH - bars.getWidth()) / 2;
        int top = (HEIGHT - bars.getHeight()) / 2;
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    // Only the luma plane is written, in row-major order; the first bar pixel at x
                    // = 0, y = 0 is index 160 × 640 + 80 = 102480.
                    frame[(top + y) * WIDTH + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
