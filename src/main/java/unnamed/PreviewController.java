/*
 * Runs Android's legacy camera preview, picks a preview size and centered crop for the current
 * surface, and keeps the newest NV21 frame for a consumer. The constructor or the surface
 * callbacks call maybeStartCamera, which opens the camera with retries, scores every supported
 * size in createFrameSetup, and starts the first size the camera accepts in sorted order. If no
 * frame arrives within one second, PreviewStarter calls attachPreviewSurface, which stops the
 * camera and adds a 1x1 surface whose creation restarts it. onPreviewFrame and getSnapshot share
 * pendingFrame under the object monitor, and each taken frame must be returned with restore so its
 * buffer rejoins the camera queue.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Fetches preview frames from Android's old Camera API, determines the frame
 * setup and reports it to the listener.
 */
public class PreviewController implements Camera.PreviewCallback, SurfaceHolder.Callback, FrameRecorder {

    /**
     * Surface callbacks are registered only at the end, so a surface that is already valid would
     * have missed its earlier events; that case is handled here by reading its frame size and
     * starting the camera directly.
     */
    public PreviewController(Activity activity, Tracker2 listener, ViewGroup container, SurfaceView surfaceView) {

        this.activity = activity;
        this.container = container;
        this.surfaceView = surfaceView;
        handler = new Handler();

        this.listener = listener;

        // Check if we have a working surface already.
        SurfaceHolder surfaceHolder = this.surfaceView.getHolder();

        Surface surface = surfaceHolder.getSurface();

        if (surface != null && surface.isValid()) {

            // A surface already exists, so take its size and try to start the camera now.
            Rect surfaceFrame = surfaceHolder.getSurfaceFrame();
            surfaceWidth = surfaceFrame.width();
            surfaceHeight = surfaceFrame.height();
            surfaceValid = true;
            maybeStartCamera();
        }

        this.surfaceView.getHolder().addCallback(this);

    }

    /**
     * Builds a Candidate for one preview size: a centered crop with the surface's aspect ratio,
     * sized near targetPixelCount but never under 80% of the largest fitting crop, plus a fitness
     * score. Example: surface 1080x1920 (swapped to 1920x1080), preview 1280x720, target 170000:
     * the fit is 1280x720 and the floor 1024x576, so the ideal width of about 550 is raised to
     * 1024. That gives border 128x72, a crop of 1024x576 at (128,72), and fitness -(331776*0.25 +
     * 419824) = -502768.
     */
    private Candidate createFrameSetup(Point screenSize) {
        // This value is used to compensate for the camera device rotation if required.
        Point surfaceSize = getSurfaceSize();
        // screenAspect holds the surface's aspect in camera orientation; cameraAspect holds the
        // preview size's aspect.
        float screenAspect = (float) surfaceSize.x / surfaceSize.y;
        float cameraAspect = (float) screenSize.x / screenSize.y;

        // Determine scale to fit camera preview snapshot into available rectangle.
        PointF fitSize = new PointF(screenSize.x, screenSize.y);

        // A surface wider than the preview is fitted to the preview width, otherwise to its
        // height, so the fitted box keeps the surface aspect and lies inside the preview.
        if (screenAspect > cameraAspect) {
            fitSize = new PointF(screenSize.x, screenSize.x / screenAspect);
        } else {
            fitSize = new PointF(screenSize.y * screenAspect, screenSize.y);
        }

        // Never go below 80% of the fitted size.
        PointF cuttingSize = new PointF(fitSize.x * 0.80f, fitSize.y * 0.80f);
        PointF goodSize = new PointF(fitSize.x, fitSize.y);

        // The formula provides approximately the requested number of pixels in the final frame setup.
        float goodScale = (float) Math.sqrt(targetPixelCount * screenAspect);
        // A width w with height w/aspect covers w*w/aspect pixels, so w = sqrt(pixels*aspect) hits
        // the target count; min keeps w inside the fit and max keeps it above the 80% floor.
        goodSize.x = Math.max(cuttingSize.x, Math.min(goodSize.x, goodScale));
        goodSize.y = goodSize.x / screenAspect;

        PointF border = new PointF(
                0.5f * (screenSize.x - goodSize.x),
                0.5f * (screenSize.y - goodSize.y));

        // Round border to an even number of pixels.
        Point roundedBorder = new Point(
                ((int) (0.5f + border.x / 2)) * 2,
                ((int) (0.5f + border.y / 2)) * 2);

        // Cropped region inside the preview frame.
        ViewportRect intraViewport = new ViewportRect(roundedBorder,
                new Point(screenSize.x - 2 * roundedBorder.x, screenSize.y - 2 * roundedBorder.y));

        // These checks run only when assertions are enabled: the crop must not exceed the preview,
        // and every coordinate must be even.
        if (!assertionsDisabled && !(roundedBorder.x >= 0 && roundedBorder.y >= 0)) {
            throw new AssertionError();
        }

        if (!assertionsDisabled && ((intraViewport.size.x | intraViewport.size.y
                | intraViewport.position.x | intraViewport.position.y) & 1) != 0) {
            throw new AssertionError();
        }

        // Fitness of the setup is based on target resolution.
        float fitness = -(Math.abs(screenSize.x * screenSize.y - intraViewport.size.x * intraViewport.size.y) *
                0.25f + Math.abs(targetPixelCount - intraViewport.size.x * intraViewport.size.y));

        // Log the result.
        Log.i("String", String.format("Photo x=%d y=%d, cropped x= %d y = %d",
                screenSize.x, screenSize.y, intraViewport.size.x, intraViewport.size.y));

        // Prepare to return the result.
        Point intraScreenSize = new Point(surfaceSize.x, surfaceSize.y);
        ViewportRect screenViewport = new ViewportRect(new Point(0, 0), intraScreenSize);

        return new Candidate(screenSize, intraViewport, fitness,
                horizontalAngle, verticalAngle,
                screenViewport, intraScreenSize);
    }

    /**
     * Scores every supported preview size and sorts the Candidates by their natural ordering;
     * startCamera tries them in this order.
     */
    private List getFrameSetups(Camera.Parameters cameraParameters) {

        // Generate a list of setups to use.
        List result = new Vector();

        for (Camera.Size size : cameraParameters.getSupportedPreviewSizes()) {
            Point newSize = new Point(size.width, size.height);
            result.add(createFrameSetup(newSize));
        }

        Collections.sort(result);

        return result;
    }

    /**
     * Writes a one-off report to the log covering the device, camera, the scored setups, sensors
     * and system features.
     */
    private void logDiagnostics(Camera.Parameters cameraParameters, List frameSetups) {

        Log.i("String", "=====================================================================================");
        Log.i("String", "String diagnostic info");
        Log.i("String", "=====================================================================================");

        Log.i("String", "Android " + Build.VERSION.RELEASE + ".");
        Log.i("String", ByteSnapshot.capitalize(Build.MANUFACTURER) + " "
                + Build.MODEL + ".");
        Log.i("String", "Customised for " + ByteSnapshot.capitalize(Build.BRAND) + ".");

        Log.i("String", "CPU info:");
        // A missing or unreadable /proc file only leaves its section empty.
        try {
            File coreInfoFile = new File("/proc/cpuinfo");

            BufferedReader reader = new BufferedReader(new FileReader(coreInfoFile));

            for (String line; (line = reader.readLine()) != null;) {
                Log.i("String", "  " + line);
            }

            reader.close();

        } catch (IOException error) {
            // No action needed.
        }

        Log.i("String", "Memory info:");
        try {
            File memoryInfoFile = new File("/proc/meminfo");

            BufferedReader reader = new BufferedReader(new FileReader(memoryInfoFile));

            for (String line; (line = reader.readLine()) != null;) {
                Log.i("String", "  " + line);
            }

            reader.close();

        } catch (IOException error) {
            // No action needed.
        }

        Log.i("String", String.format("Default Device Orientation: %s",
                ByteSnapshot.getOrientation(activity) ==
                Configuration.ORIENTATION_PORTRAIT ?
                "Portrait" : "Landscape"));
        // The reading is divided by 1000 and printed as MHz.
        Log.i("String", "CPU max frequency: " + ByteSnapshot.getMaxCpuFrequency() / 1000
                + " MHz.");

        Point surfaceSize = getSurfaceSize();

        Log.i("String", "Surface size: " + surfaceSize.x + "x" +
                surfaceSize.y + " (in camera's orientation).");
        Log.i("String", "" +
                "Camera horizontal field of view " +
                cameraParameters.getHorizontalViewAngle()
                + ", vertical " +
                cameraParameters.getVerticalViewAngle()
                + ".");
        Log.i("String", "Camera default focus mode: "
                + cameraParameters.getFocusMode() + ".");
        Log.i("String", "Camera focus modes:");

        for (String mode : cameraParameters.getSupportedFocusModes()) {
            Log.i("String", "  * " + mode);
        }

        Log.i("String", "Performance score: " + performanceScore);
        Log.i("String", "Frame setups:");

        for (Candidate setup : (List<Candidate>) frameSetups) {
            Log.i("String", "  * " + setup.getScreenSize().x + "x"
                    + setup.getScreenSize().y
                    + ", cropped " + setup.getRange().size.x
                    + "x" + setup.getRange().size.y
                    + " (score " + setup.getDistance() + ")");
        }

        Log.i("String", "Sensor Data:");
        List<Sensor> sensorList = ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
                .getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensorList) {
            Log.i("String", String.format("  * %d-%s V%d-%s",
                    sensor.getType(), sensor.getName(),
                    sensor.getVersion(), sensor.getVendor()));
        }

        Log.i("String", "Device Features:");
        FeatureInfo[] featureInfos = activity.getPackageManager().getSystemAvailableFeatures();
        for (FeatureInfo featureInfo : featureInfos) {
            Log.i("String", String.format("  * %s", featureInfo.toString()));
        }


        Log.i("String", "=====================================================================================");
        Log.i("String", "End of String diagnostic info");
        Log.i("String", "=====================================================================================");
    }

    /**
     * Accepts angles from 10 up to, but not including, 180 degrees; anything else triggers the
     * 58x45 fallback in startCamera.
     */
    private static boolean isValidFieldOfView(float angle) {
        return angle >= 10 && angle < 180;
    }

    /**
     * Linear scan using equals; an empty list returns false.
     */
    private static boolean containsItem(List list, Object item) {
        Iterator i = list.iterator();
        while (i.hasNext()) {
            if (i.next().equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the surface size in camera orientation. In portrait (height above width) the two
     * values are swapped, so 1080x1920 becomes 1920x1080.
     */
    private Point getSurfaceSize() {
        Point result = new Point(surfaceWidth, surfaceHeight);
        if (isFull()) {
            result.y = surfaceWidth;
            result.x = surfaceHeight;
        }
        return result;
    }

    /**
     * Tries Camera.open up to three times while camera is still null, sleeping 400 ms on the
     * calling thread after each exception; returns whether a camera is now held.
     */
    private boolean openCamera() {
        for (int i = 0; i < 3 && camera == null; i++) {
            try {

                // Attempt to open the camera.
                camera = Camera.open();

            } catch (Exception error) {

                camera = null;

                Log.e("String", String.format(
                        "Failed to open the camera. Retrying %d in %dms", i + 1, 400L),
                        error);

                // A small wait prevents immediate retry.
                SystemClock.sleep(400);
            }
        }

        return camera != null;
    }

    /**
     * Requires that no camera is held and no frame has arrived yet. Configures NV21 at 30 fps,
     * derives the angles and pixel target, starts the preview at the first accepted setup and
     * reports it through addCandidate. On an open failure or when every setup is rejected, it
     * returns false and holds no camera.
     */
    private boolean startCamera() {

        if (!assertionsDisabled && frameReceived) {
            throw new AssertionError();
        }

        if (!assertionsDisabled && camera != null) {
            throw new AssertionError();
        }

        //
        // Open the camera. Exit if it is not available.
        //
        if (!openCamera()) {
            Log.e("String", "Failed to start the camera. Sending failure notification.");
            
            // Notify the listener and return.
            listener.clear();

            return false;
        }

        Camera.Parameters cameraParameters = camera.getParameters();
        cameraParameters.setPreviewFormat(ImageFormat.NV21);
        cameraParameters.setPreviewFrameRate(30);

        verticalAngle = cameraParameters.getVerticalViewAngle();
        horizontalAngle = cameraParameters.getHorizontalViewAngle();

        if (!PreviewController.isValidFieldOfView(verticalAngle) ||
                !PreviewController.isValidFieldOfView(horizontalAngle)) {
            horizontalAngle = 58;
            verticalAngle = 45;
            Log.i("String", "Camera reported invalid field of view (" +
                    cameraParameters.getHorizontalViewAngle() + ", " +
                    cameraParameters.getVerticalViewAngle() +
                    "). Guessing " + horizontalAngle + ", " + verticalAngle + ".");
        }

        // Calculate a suitable target pixel count for this device.
        if (PreviewController.performanceScore == 0) {
            PreviewController.performanceScore = listener.getScore();
        }
        
        // Example: a score of 1.2 gives 204000 pixels. With the dummy surface this becomes 142800,
        // because the compound assignment truncates to int. The clamp then keeps the value within
        // 140000..250000.
        targetPixelCount = (int) (PreviewController.performanceScore * 170000.0f);

        // Use fewer pixels when previewing through the dummy surface.
        if (dummySurface != null) {
            targetPixelCount *= 0.7f;
        }

        targetPixelCount = Math.max(140000, Math.min(250000, targetPixelCount));

        //
        // Attempt to set focus mode to (in order of preference) fixed, or infinity.
        //
        String[] focusModes = new String[]{
            Camera.Parameters.FOCUS_MODE_FIXED,
            Camera.Parameters.FOCUS_MODE_INFINITY};

        // Fixed is preferred over infinity; if neither is supported, the camera's default mode
        // stays.
        List<String> cameraFocusModes = cameraParameters.getSupportedFocusModes();

        for (String mode : focusModes) {
            if (PreviewController.containsItem(cameraFocusModes, mode)) {
                cameraParameters.setFocusMode(mode);
                Log.i("String", "Selected focus mode \"" + mode + "\".");
                break;
            }
        }

        //
        // Build sorted frame setups for all supported preview sizes.
        //
        List frameSetups = getFrameSetups(cameraParameters);

        logDiagnostics(cameraParameters, frameSetups);

        // setupIndex survives the loop and equals the list size only when no setup started.
        int setupIndex = 0;

        for (; setupIndex < frameSetups.size(); setupIndex++) {
            Candidate setup = (Candidate) frameSetups.get(setupIndex);

            cameraParameters.setPreviewSize(setup.getScreenSize().x, setup.getScreenSize().y);

            // A rejected size moves on to the next Candidate before any buffers are touched.
            try {
                camera.setParameters(cameraParameters);
            } catch (Exception error) {
                Log.w("String", "Failed to set preview parameters, trying another capture resolution.");
                continue;
            }

            // Try using this resolution.
            int bufferSize = setup.getScreenSize().x * setup.getScreenSize().y *
                    ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;

            // Clearing the callback discards buffers queued for an earlier size. Three fresh
            // buffers then let the camera keep filling while pendingFrame and a consumer hold
            // others.
            camera.setPreviewCallbackWithBuffer(null);

            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.setPreviewCallbackWithBuffer(this);

            try {
                // Without the dummy surface, no preview display is set.
                if (dummySurface != null) {
                    camera.setPreviewDisplay(dummySurface.getHolder());
                }

                camera.startPreview();
                // PreviewStarter runs one second later and attaches the dummy surface only if no
                // frame has arrived by then; stopCamera cancels it.
                handler.postDelayed(new PreviewStarter(this), 1000);

                // Preview started; stop trying other resolutions.
                break;
            } catch (Exception error) {
                Log.w("String", "Failed to start preview, trying another capture resolution.");
            }
        }

        // Test whether we managed to start the preview.
        if (setupIndex >= frameSetups.size()) {

            // Release camera resources to prevent locks.
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;

            Log.e("String", "Failed to start the preview.");

            return false;
        }

        // The chosen setup is kept so surfaceChanged can rebuild it when the surface size changes.
        currentSetup = (Candidate) frameSetups.get(setupIndex);
        
        listener.addCandidate(currentSetup);

        return true;
    }

    /**
     * Starts the camera only when the main surface is valid and, once a dummy surface exists, only
     * after the dummy's own surface is created. Called from the constructor and from both surface
     * callbacks.
     */
    private void maybeStartCamera() {
        if (surfaceValid && (dummySurface == null || overlayCreated)) {
            startCamera();
        }
    }

    /**
     * Cancels any pending PreviewStarter and releases the camera if one is held; it may be called
     * when none is open.
     */
    private void stopCamera() {
        handler.removeCallbacksAndMessages(null);

        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
        // A frame not taken yet belongs to the released camera, so it must not be restored later.
        synchronized (this) {
            pendingFrame = null;
        }
    }
    /**
     * Set while the dummy view's surface exists.
     */
    private boolean overlayCreated = false;
    /**
     * True from the main surface's first surfaceChanged until it is destroyed.
     */
    private boolean surfaceValid = false;
    /**
     * Set by the first preview frame and cleared when the main surface is destroyed; it stops
     * attachPreviewSurface from adding the dummy surface once frames flow.
     */
    private boolean frameReceived = false;
    /**
     * Counts frames received while not paused, wrapping from 30 back to 1.
     */
    private int frameCount = 0;

    /**
     * Releases the camera and unregisters this object from both surfaces, so these callbacks no
     * longer restart it.
     */
    @Override
    public final void start() {
        // Stop the camera and remove all resources.
        if (camera != null) {
            stopCamera();
        }

        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
        }

        if (dummySurface != null) {
            dummySurface.getHolder().removeCallback(this);
        }
    }

    @Override
    public final boolean addBitmap(Bitmap bitmap) {
        // Not implemented.
        return false;
    }

    @Override
    public final boolean addBytes(byte[] data, int w, int h) {
        // Not implemented.
        return false;
    }

    /**
     * Returns any untaken frame's buffer to the camera, then pauses, so that onPreviewFrame
     * recycles later buffers at once.
     */
    @Override
    public final void stop() {
        Snapshot frame = getSnapshot();

        if (frame != null) {
            frame.restore();
        }

        paused = true;
    }

    /**
     * Reports the paused flag, which stop sets and reset clears.
     */
    @Override
    public final boolean isRecording() {
        return paused;
    }

    @Override
    public final void reset() {
        // Unpause.
        paused = false;
    }

    /**
     * True when the surface is taller than it is wide; getSurfaceSize swaps the dimensions in that
     * case.
     */
    @Override
    public final boolean isFull() {
        return surfaceWidth < surfaceHeight;
    }

    /**
     * Hands the newest frame to the caller and clears the slot, so each frame is given out once;
     * null means no frame arrived since the last call. The caller then owns the buffer and must
     * call restore.
     */
    @Override
    public final synchronized Snapshot getSnapshot() {

        // Retrieve the most recently received frame.
        PreviewFrame frame = pendingFrame;
        pendingFrame = null;

        return frame;
    }
    private Activity activity;
    private ViewGroup container;
    private boolean paused = false;
    private Candidate currentSetup;
    /**
     * Shared by all instances; zero means the value has not yet been fetched from the listener.
     */
    private static float performanceScore;
    private Handler handler;
    private Camera camera;
    private SurfaceView surfaceView;
    private SurfaceView dummySurface;
    private Tracker2 listener;
    /**
     * Newest unclaimed frame, guarded by this object's monitor.
     */
    private PreviewController.PreviewFrame pendingFrame;
    // Parameters in surface view screen coordinate space.
    private int surfaceWidth;
    private int surfaceHeight;
    private float verticalAngle;
    private float horizontalAngle;
    /**
     * Desired crop pixel count, clamped to 140000..250000 in startCamera.
     */
    private int targetPixelCount;

    /**
     * Runs from PreviewStarter. It does nothing if frames already flow or a dummy exists.
     * Otherwise it stops the camera and adds a 1x1 push-buffer SurfaceView, whose surfaceCreated
     * callback restarts the camera with the dummy as its preview display.
     */
    final void attachPreviewSurface() {

        // The dummy surface is only attached while no preview frame has arrived yet.
        if (frameReceived || dummySurface != null) {
            return;
        }

        // Stop camera session, to be reinitialized after addition of view.
        stopCamera();

        dummySurface = new SurfaceView(activity);
        dummySurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        dummySurface.getHolder().addCallback(this);
        container.addView(dummySurface, 1, 1);
        container.bringChildToFront(dummySurface);

    }

    /**
     * Synchronized with getSnapshot. Keeps only the newest frame: an unclaimed previous frame is
     * restored first so its buffer returns to the camera.
     */
    @Override
    public synchronized void onPreviewFrame(byte[] region, Camera camera) {
        frameReceived = true;

        if (pendingFrame != null) {
            // Only keep the most recent frame.
            pendingFrame.restore();
            pendingFrame = null;
        }

        // While paused, hand the buffer straight back to the camera.
        if (paused) {
            camera.addCallbackBuffer(region);
        } else {
            pendingFrame = new PreviewController.PreviewFrame(region, camera);

            if (frameCount == 30) {
                frameCount = 0;
            }

            frameCount++;
        }
    }

    /**
     * Only the dummy surface is handled here; the main surface starts the camera from
     * surfaceChanged, where its size is known.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (surfaceHolder != surfaceView.getHolder()) {
            overlayCreated = true;
            maybeStartCamera();
        }
    }

    // A callback invoked after a change in the format or size of the surface.
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        // The first change marks the main surface valid and may start the camera. Later changes
        // with a running camera rebuild the crop for the same preview size and the new surface
        // dimensions, for example after rotation.
        if (surfaceHolder == surfaceView.getHolder()) {
            surfaceWidth = width;
            surfaceHeight = height;

            if (surfaceValid) {

                if (camera != null) {
                    if (!assertionsDisabled && currentSetup == null) {
                        throw new AssertionError();
                    }

                    // Change parameters to match new rotation.
                    currentSetup = createFrameSetup(currentSetup.getScreenSize());
                    listener.addCandidate(currentSetup);
                }

            } else {
                surfaceValid = true;
                maybeStartCamera();
            }
        }
    }

    // A callback invoked after the surface has been destroyed.
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        // Destroying the main surface stops the camera and clears frameReceived, so a later start
        // passes startCamera's checks and may attach a dummy again. Destroying the dummy only
        // holds off restarts until it is created again.
        if (surfaceHolder == surfaceView.getHolder()) {
            surfaceValid = false;
            currentSetup = null;

            if (camera != null) {
                stopCamera();
                frameReceived = false;
            }
        } else {
            overlayCreated = false;
        }
    }

    /**
     * Wraps one camera callback buffer. restore puts the buffer back on the camera's queue and
     * clears both fields, so each frame is restored once.
     */
    final class PreviewFrame implements Snapshot {

        public PreviewFrame(byte[] region, Camera camera) {
            this.data = region;
            this.camera = camera;
        }

        @Override
        public final byte[] getData() {
            return data;
        }

        @Override
        public final int getLength() {
            return data.length;
        }

        @Override
        public final void restore() {
            camera.addCallbackBuffer(data);
            camera = null;
            data = null;
        }
        private byte[] data;
        private Camera camera;
    }
    /**
     * False only when assertions are enabled for this class, gating the checks the same way a Java
     * assert statement is gated.
     */
    private static boolean assertionsDisabled = !PreviewController.class.desiredAssertionStatus();
}
