/*
 * Runs a camera scan loop that feeds preview frames to a barcode reader and hands the first
 * barcode read to the product lookup service. The camera opens only once three conditions hold
 * together: the activity is resumed, the camera permission is granted and the preview surface
 * exists. Whichever of onResume, the permission result or surfaceCreated comes last opens it. From
 * then on, one frame is requested at a time. Each frame is decoded in an AsyncTask, and onDecoded
 * either asks for the next frame or starts a lookup. A failed lookup shows its reason and restarts
 * the loop after a delay. The camera field doubles as the running flag: when it is null, results
 * are dropped and no frames are requested.
 */
package com.norsazo.cooper.barcode;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norsazo.cooper.PermissionRequestCodes;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.Extras;
import com.norsazo.cooper.barcode.common.HoneycombAsyncTaskExecInterface;
import com.norsazo.cooper.infrastructure.AlertDialogs;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Scans a product barcode with the camera and looks it up with the {@link ProductBarcodeService}.
 * Preview frames are decoded one at a time off the main thread; a product found ends the activity
 * with RESULT_OK and {@link Extras#PRODUCT_CODE}. A failed lookup is shown in the status line and
 * scanning goes on. Launched with extra SCAN_MODE=PRODUCT_MODE, only product formats are read.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        ProductBarcodeService.CallbackHandler {
    private static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * How long a lookup failure message stays up before scanning resumes, in milliseconds (2000 =
     * two seconds).
     */
    private static final long RESTART_SCAN_DELAY_MS = 2000;

    @Inject ProductBarcodeService productBarcodeService;

    /**
     * Keeps the hints set in onCreate across frames; it is reset after each decode attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler handler = new Handler();
    private SurfaceView previewView;
    private TextView statusView;
    private Camera camera;
    /**
     * These two flags, with the permission, are the conditions startCamera waits for.
     */
    private boolean hasSurface = false;
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_barcode);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        statusView = (TextView) findViewById(R.id.status_view);
        previewView.getHolder().addCallback(this);

        // Without hints the reader tries its default formats; product mode narrows it to the six
        // retail formats below.
        if ("PRODUCT_MODE".equals(getIntent().getStringExtra("SCAN_MODE"))) {
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));
            reader.setHints(hints);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Clears any status left from an earlier visit, such as a lookup failure.
        statusView.setText(R.string.barcode_default_status);
        // Some callers start this screen without asking for the camera first.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
                    PermissionRequestCodes.PRODUCT_FINDER_BARCODE_REQUEST_CAMERA);
        } else {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this activity's camera request is handled here; other codes go to the superclass.
        if (requestCode != PermissionRequestCodes.PRODUCT_FINDER_BARCODE_REQUEST_CAMERA) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Drops a pending restart runnable so it cannot request a frame after the camera is
        // released.
        handler.removeCallbacksAndMessages(null);
        stopCamera();
        super.onPause();
    }

    @Override
    public int getPreferredOrientation() {
        // Frames come in the camera's landscape orientation, the one 1D barcodes are read across.
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public String getAnalyticsName() {
        return "BarcodeScanner";
    }

    /**
     * Opens the camera once the activity is resumed, allowed to and has its preview surface.
     */
    private void startCamera() {
        // The null check makes repeated calls harmless, since several callbacks can call this in
        // turn. The permission is checked again because surfaceCreated can arrive before the
        // grant.
        if (camera != null || !resumed || !hasSurface
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                // Camera.open() gives null when there is no back-facing camera; throwing routes
                // that case into the same error path as other failures.
                throw new RuntimeException("No back-facing camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the device lists it; otherwise the default focus
            // mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(previewView.getHolder());
            camera.startPreview();
            // Starts the frame loop; without it no preview frame would ever be delivered.
            requestFrame();
        } catch (Exception e) {
            Log.w(TAG, "Unable to start the camera", e);
            // Releases a partly opened camera before the dialog. The dialog cannot be cancelled,
            // so OK, which finishes the activity, is the only way out.
            stopCamera();
            AlertDialogs.newThemedBuilder(this)
                    .setMessage(R.string.barcode_camera_framework_bug)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // Clears the callback first so no frame is delivered for a camera that is being
            // released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * A one-shot callback delivers only the next frame, so every step of the loop must ask again;
     * this keeps decoding to one frame at a time.
     */
    private void requestFrame() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame buffer carries no size, so the preview dimensions are read here and passed to
        // the task.
        new HoneycombAsyncTaskExecInterface().execute(new DecodeTask(size.width, size.height), data);
    }

    private void onDecoded(Result result) {
        // A result that arrives after stopCamera is dropped, and no further frame is requested.
        if (camera == null) {
            return;
        }
        if (result == null) {
            requestFrame();
            return;
        }
        statusView.setText(R.string.barcode_found_status);
        // No frame is requested here, so scanning waits for the service. Success finishes the
        // activity, and failure restarts after the delay.
        productBarcodeService.findProductIDUsingBarcode(result.getText(), this);
    }

    @Override
    public void onProductBarcodeIdentified(String productID) {
        Extras.finishWithResultFromProductCode(this, productID);
    }

    @Override
    public void onProductBarcodeServiceFailed(FailureReason reason) {
        // Every reason other than these two is shown as no server response.
        switch (reason) {
            case NO_PRODUCT_FOUND:
                statusView.setText(R.string.barcode_no_product_status);
                break;
            case JSON_SYNTAX_ERROR:
                statusView.setText(R.string.barcode_response_invalid_status);
                break;
            default:
                statusView.setText(R.string.barcode_no_server_response_status);
                break;
        }
        // Leaves the message up for a while before reading the next barcode.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                statusView.setText(R.string.barcode_default_status);
                requestFrame();
            }
        }, RESTART_SCAN_DELAY_MS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // This can come before or after onResume; startCamera proceeds only once both have
        // happened.
        hasSurface = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is released in onPause.
        hasSurface = false;
    }

    /**
     * Reads a barcode from an NV21 preview frame, whose first width * height bytes are the
     * luminance; gives null when there is none.
     */
    private class DecodeTask extends AsyncTask<byte[], Void, Result> {
        private final int width;
        private final int height;

        DecodeTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Result doInBackground(byte[]... frames) {
            // The crop covers the whole frame with no mirroring, and only the luminance plane is
            // read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frames[0], width, height, 0, 0, width, height, false);
            try {
                // Unlike decode, decodeWithState keeps the hints already set on the reader.
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // Not found, checksum and format errors all come back as null, which means trying
                // the next frame.
                return null;
            } finally {
                reader.reset();
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            // Runs on the main thread, so onDecoded may touch the views and the camera field.
            onDecoded(result);
        }
    }
}
