/*
 * Wraps a native image-processing engine, addressed by a long handle, and connects it to Android:
 * a frame source (camera or preview controller), a surface view, touch gestures, screen-off
 * broadcasts and a shared orientation sensor. The constructor loads the native library, checks the
 * requested visualisation mode against the device, creates the native instance and the frame
 * source, and sets contrast thresholds. Each call to process() sends the current display
 * orientation, sensor readings and latest snapshot to native code, which returns an integer
 * ordinal that indexes a Java enum. The private handle* methods forward values to the delegate.
 * destroy() releases every resource and leaves the handle at zero.
 */
package com.string.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.EnumSet;
import java.util.Locale;

import unnamed.ByteSnapshot;
import unnamed.Candidate;
import unnamed.CameraController;
import unnamed.FrameRecorder;
import unnamed.FusionSensor;
import unnamed.OrientationSensor;
import unnamed.PauseTask;
import unnamed.PreviewController;
import unnamed.ResumeTask;
import unnamed.SensorSource;
import unnamed.Snapshot;
import unnamed.Tracker2;

/**
 * One instance is at once the screen-off broadcast receiver, the gesture listener, the surface
 * callback and the Tracker2. The constructor registers it with each of those sources, and
 * destroy() unregisters it.
 */
public class StringOGL extends BroadcastReceiver implements GestureDetector.OnGestureListener, SurfaceHolder.Callback, Tracker2 {

    /**
     * Shared by every instance and guarded by the synchronized static startSensor/stopSensor; if
     * one caller stops it, process() of a STANDARD instance starts it again.
     */
    private static SensorSource sensor;

    /**
     * getVisualisationModes decides which modes a device allows; PHOTO reads through
     * CameraController with higher thresholds, and STANDARD is the only mode that feeds
     * orientation readings.
     */
    public enum VisualisationMode {
        STANDARD,
        LITE,
        PHOTO,
    }

    /**
     * getWallType() uses the native int as an index into values(), so the constant order must
     * match native code: 0 is INTERIOR, 1 is EXTERIOR.
     */
    public enum WallType {
        INTERIOR,
        EXTERIOR,
    }

    /**
     * Passed to native setMode as the enum object itself.
     */
    public enum Mode {
        MODE_DEFAULT,
        MODE_MASKING_TAPE,
        MODE_NO_UX_ELEMENTS,
        MODE_COLOUR_SAMPLE,
    }

    /**
     * Sent with each dispatched pointer: a touch goes BEGAN, then any number of CONTINUED, then
     * ENDED.
     */
    public enum Phase {
        BEGAN,
        CONTINUED,
        ENDED,
    }

    /**
     * AnalysisAlarm and AlarmState arrive as ints indexing values(), so reordering constants
     * changes which alarm and state the delegate receives.
     */
    public enum AnalysisAlarm {
        ROTATION,
        LOWLIGHT,
    }

    public enum AlarmState {
        OFF,
        ON,
    }

    /**
     * Non-static inner class whose instances come back in arrays from the native getColourSlots;
     * rgb holds the slot colour components.
     */
    public class ColourSlot {
        public float[] rgb;
        public boolean darkSurface;
        public boolean active;
    }

    /**
     * process() indexes values() with the native int: 0 failure, 1 processed, 2 not processed, 3
     * fill-point limit; any other value throws ArrayIndexOutOfBoundsException.
     */
    public enum ProcessResult {
        PROCESSING_FAILURE,
        PROCESSED,
        NOT_PROCESSED,
        MAX_FILL_POINTS_REACHED,
    }

    /**
     * Receives results from this wrapper; failureNotification fires through clear() whenever
     * process() gets PROCESSING_FAILURE.
     */
    public interface Delegate {

        public void failureNotification();

        public void handleAnalysisAlarmStateChange(AnalysisAlarm alarm, AlarmState state);

        public void handleColourSample(float rgb[]);

        public void handleSavedImageData(byte[] data, int length);

    }

    private Activity activity;
    /**
     * Zero means no native instance; destroy() sets it to zero after deleteNative, so a second
     * destroy skips deletion.
     */
    private long nativeHandle;
    /**
     * Created without a looper argument, so it binds to the constructing thread's looper, and
     * PauseTask and ResumeTask run on that thread.
     */
    private Handler handler;
    private GestureDetector gestureDetector;
    private Display display;
    private FrameRecorder processor;
    private Delegate delegate;
    private VisualisationMode visualisationMode;
    private SurfaceView surfaceView;
    /**
     * Changed only through the static incrementCount/decrementCount helpers.
     */
    private int refCount = 0;
    /**
     * -1 is outside the 0..3 rotation range, so the first process() call always sends an
     * orientation to native code.
     */
    private int lastRotation = -1;
    private boolean sensorAvailable = false;

    public StringOGL(Activity activity,
                     ViewGroup container,
                     VisualisationMode mode,
                     SurfaceView surfaceView,
                     Delegate delegate) {

        // The library must be loaded before instantiateNative or any other native method runs.
        System.loadLibrary("String");

        this.activity = activity;

        // Rejects a mode the device cannot support before any native or Android resource is
        // allocated.
        EnumSet modes = getVisualisationModes(this.activity);
        if (!modes.contains(mode)) {
            throw new UnsupportedOperationException("Invalid visualisation mode for device.");
        }
        this.visualisationMode = mode;

        nativeHandle = instantiateNative(this.activity, false, mode);

        handler = new Handler();
        display = this.activity.getWindowManager().getDefaultDisplay();

        // PHOTO uses CameraController; STANDARD and LITE use PreviewController, which also
        // receives the container.
        if (visualisationMode == VisualisationMode.PHOTO) {
            processor = new CameraController(this.activity, this, surfaceView);
        } else {
            processor = new PreviewController(this.activity, this, container, surfaceView);
        }

        this.delegate = delegate;

        // This registration lets surfaceDestroyed invalidate GL assets; destroy() removes it.
        surfaceView.getHolder().addCallback(this);
        this.surfaceView = surfaceView;

        gestureDetector = new GestureDetector(this);

        // The receiver stays registered until destroy(), and onReceive invalidates native GL
        // assets on each screen-off.
        this.activity.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        sensorAvailable = ByteSnapshot.getOrientation(this.activity) == 1;

        long handle = nativeHandle;
        boolean photo = visualisationMode == VisualisationMode.PHOTO;
        // The interior threshold is 2.0, or 3.0 in PHOTO; one listed manufacturer and model pair
        // raises these to 2.7 and 5.0, while the exterior threshold stays 7.0 in every case.
        float threshold = photo ? 3.0f : 2.0f;

        String manufacturer  = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
        String model = Build.MODEL.toLowerCase(Locale.getDefault());
        if (manufacturer.equals("asus") && model.equals("nexus 7")) {
            threshold = photo ? 5.0f : 2.7f;
        }

        Log.i("String", String.format("Using interiror threshold %f for %s (%s)", threshold, manufacturer, model));

        manufacturer  = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
        model = Build.MODEL.toLowerCase(Locale.getDefault());
        Log.i("String", String.format("Using exterior threshold %f for %s (%s)", 7.0f, manufacturer, model));

        // Both thresholds go to native code in one call, interior first.
        setContrastThreshold(handle, threshold, 7.0f);

        // Other modes stop the static sensor, which affects other instances too until a STANDARD
        // process() restarts it.
        if (visualisationMode == VisualisationMode.STANDARD) {
            startSensor(activity);
        } else {
            stopSensor();
        }
    }

    @Override
    public final void addCandidate(Candidate candidate) {

        // Unpacks the candidate into fourteen arguments after the handle: screen size, range
        // position and size, two angles, bounds position and size, then centre; this order must
        // match the native signature.
        applyFrameSetup(nativeHandle,
            candidate.getScreenSize().x,
            candidate.getScreenSize().y,
            candidate.getRange().position.x,
            candidate.getRange().position.y,
            candidate.getRange().size.x,
            candidate.getRange().size.y,
            candidate.getHorizontalAngle(),
            candidate.getVerticalAngle(),
            candidate.getBounds().position.x,
            candidate.getBounds().position.y,
            candidate.getBounds().size.x,
            candidate.getBounds().size.y,
            candidate.getCenter().x,
            candidate.getCenter().y);
    }

    @Override
    public final void clear() {
        // Also called by process() on PROCESSING_FAILURE, so both paths reach the delegate's
        // failureNotification.
        delegate.failureNotification();
    }

    public void clearMaskingTape() {
        clearMaskingTape(nativeHandle);
    }

    public void clearSlot(int slotIndex) {
        clearSlot(nativeHandle, slotIndex);
    }

    @Override
    protected void finalize() {
        // destroy() checks each field for null or zero, so running it again after an explicit
        // destroy() does nothing.
        destroy();
    }

    public void destroy() {
        // Each step nulls or zeroes its field afterwards, which makes every later destroy() call
        // skip it.
        if (activity != null) {
            activity.unregisterReceiver(this);
            activity = null;
        }

        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
        }

        // start() is the frame source's teardown (stop() only pauses it).
        if (processor != null) {
            processor.start();
            processor = null;
        }

        if (nativeHandle != 0L) {
            deleteNative(nativeHandle);
            nativeHandle = 0L;
        }

        // Removes pending PauseTask and ResumeTask posts, so none of them runs after teardown.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        gestureDetector = null;
    }

    private void dispatchTouch(MotionEvent event, Phase phase) {
        // Coordinates are normalised to the surface size; for example, x 540 on a 1080-wide view
        // becomes 0.5.
        float x = event.getX() / (float) surfaceView.getWidth();
        float y = event.getY() / (float) surfaceView.getHeight();
        int actionIndex = event.getActionIndex();
        // Uses the pointer id rather than its index, because ids stay fixed for a finger while
        // indices can shift between events.
        int i = event.getPointerId(actionIndex);

        processTouch(nativeHandle, i, phase, x, y);
    }

    public boolean[] getActiveSlots() {
        return getActiveSlots(nativeHandle);
    }

    public ColourSlot[] getColourSlots() {
        return getColourSlots(nativeHandle);
    }

    /**
     * Returns the value before incrementing: refCount 0 returns 0 and leaves 1. decrementCount
     * returns the value after decrementing, so the first increment and the matching last decrement
     * both return 0.
     */
    public static int incrementCount(StringOGL ogl) {
        return ogl.refCount++;
    }

    public static FrameRecorder getProcessor(StringOGL ogl) {
        return ogl.processor;
    }

    public static int decrementCount(StringOGL ogl) {
        return --ogl.refCount;
    }

    private void handleColourSample(float[] values) {
        delegate.handleColourSample(values);
    }

    private void handleAnalysisAlarmStateChange(int alarmIndex, int stateIndex) {
        // The native ints index the enum arrays; for example, (1, 1) reports LOWLIGHT and ON.
        delegate.handleAnalysisAlarmStateChange(AnalysisAlarm.values()[alarmIndex], AlarmState.values()[stateIndex]);
    }

    private void handleSavedImageData(byte[] bytes, int length) {
        delegate.handleSavedImageData(bytes, length);
    }

    /**
     * Only the pixel bytes and dimensions reach the frame source; length and format are not
     * forwarded.
     */
    private void handleSceneCaptureImport(byte[] data, int length, int width, int height, int format) {
        processor.addBytes(data, width, height);
    }

    /**
     * PHOTO is always included; LITE also needs a supported device, and STANDARD also needs the
     * required sensors. The constructor rejects any mode outside the returned set.
     */
    public static EnumSet getVisualisationModes(Activity activity) {
        EnumSet modes;
        if (!ByteSnapshot.isSupportedDevice()) {
            modes = EnumSet.of(VisualisationMode.PHOTO);
        } else if (!ByteSnapshot.hasRequiredSensors(activity)) {
            modes = EnumSet.of(VisualisationMode.PHOTO, VisualisationMode.LITE);
        } else {
            modes = EnumSet.of(VisualisationMode.PHOTO, VisualisationMode.STANDARD, VisualisationMode.LITE);
        }
        return modes;
    }

    public WallType getWallType() {
        return WallType.values()[getWallType(nativeHandle)];
    }

    public boolean isPaused() {
        return processor.isRecording();
    }

    public boolean loadImage(Bitmap bitmap, WallType wallType) {

        // Fill points and masking tape are cleared and the wall type is set before the bitmap is
        // handed over, so native state from the previous image does not carry over.
        clearFillPoints(nativeHandle);
        clearMaskingTape(nativeHandle);
        setWallType(nativeHandle, wallType);

        return processor.addBitmap(bitmap);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Every gesture starts as BEGAN here; onScroll continues it, and onSingleTapUp, onFling or
        // the fallback in processTouch ends it.
        dispatchTouch(e, Phase.BEGAN);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        // Time from the gesture's first down to this up event.
        long downtime = upEvent.getEventTime() - upEvent.getDownTime();
        dispatchTouch(upEvent, Phase.ENDED);

        // check for short click
        if (downtime <= 150L) {
            // A short fling counts as a tap when it lasts up to 150 ms and moves at most 50 px on
            // each axis: for example, 100 ms with 30 px movement adds a BEGAN/ENDED pair at the up
            // position after the ENDED already sent.
            float deltaX = Math.abs(upEvent.getX() - downEvent.getX());
            float deltaY = Math.abs(upEvent.getY() - downEvent.getY());
            if (deltaX <= 25.0f * 2.0f && deltaY <= 25.0f * 2.0f) {
                dispatchTouch(upEvent, Phase.BEGAN);
                dispatchTouch(upEvent, Phase.ENDED);
            }
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Releases native GL assets on screen-off; surfaceDestroyed and resume() do the same.
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            invalidateGLESAssets(nativeHandle);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only the latest event e2 is sent, as CONTINUED.
        dispatchTouch(e2, Phase.CONTINUED);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        dispatchTouch(e, Phase.ENDED);
        return true;
    }

    public void pause() {
        // Posted rather than run directly, so the pause work runs later as its own message on the
        // handler's thread.
        handler.post(new PauseTask(this));
    }

    public ProcessResult process() {

        int rotation = display.getRotation();
        // Even rotations count as landscape. The rotation drops one step when processor.isFull()
        // equals that flag, and & 3 wraps the result: rotation 0 with isFull() true gives -1 & 3 =
        // 3, while isFull() false keeps 0.
        boolean landscape = (rotation & 1) == 0;
        rotation -= (processor.isFull() != landscape) ? 0 : 1;
        rotation &= 3;
        // Native orientation is sent only when the computed value changes.
        if (rotation != lastRotation) {
            lastRotation = rotation;
            applyOrientation(nativeHandle, rotation);
        }

        if (visualisationMode == VisualisationMode.STANDARD) {
            // Restarts the shared sensor if another instance or caller stopped it.
            if (sensor == null) {
                Log.w("String", "Sensor was not running. Starting now.");
                startSensor(activity);
            }
            setDeviceOrientation(nativeHandle, sensor.getReadings(), sensorAvailable);
        }

        // With a snapshot, its bytes go to native code and restore() runs after the native call
        // returns; without one, native code is still called, with null and 0.
        Snapshot snapshot = processor.getSnapshot();

        int rv;
        int id = 0;
        if (snapshot != null) {
            byte[] data = snapshot.getData();
            int size = snapshot.getLength();
            id = process(nativeHandle, data, size);
            snapshot.restore();
        } else {
            rv = process(nativeHandle, null, 0);
            id = rv;
        }

        int ordinalResult = id;
        ProcessResult result = ProcessResult.values()[ordinalResult];

        if (result == ProcessResult.PROCESSING_FAILURE) {
            clear();
        }

        return result;
    }

    @Override
    public final float getScore() {
        // A static native call that does not use the handle.
        return getPerformanceScoreNative();
    }

    public boolean processTouch(MotionEvent event) {
        // The gesture detector sees the event first; an ACTION_UP or ACTION_CANCEL that it does
        // not consume still ends the touch in native code.
        boolean processed = gestureDetector.onTouchEvent(event);

        if (!processed) {

            int actionMasked = (event.getActionMasked());
            if (actionMasked == MotionEvent.ACTION_UP) {
                dispatchTouch(event, Phase.ENDED);
                processed = true;
            } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
                dispatchTouch(event, Phase.ENDED);
                processed = true;
            }
        }

        return processed;
    }

    public boolean render() {
        return render(nativeHandle);
    }

    public boolean restoreImage(byte[] data, int length) {
        // The boolean comes straight from native importCaptureData.
        return importCaptureData(nativeHandle, data, length);
    }

    public void resume() {
        // Assets are invalidated synchronously, before ResumeTask is posted to run later on the
        // handler's thread.
        invalidateGLESAssets(nativeHandle);
        handler.post(new ResumeTask(this));
    }

    public void saveImage() {
        exportCapturedScene(nativeHandle);
    }

    public void setColourForSlot(float[] rgb, boolean darkSurface, int slotIndex) {
        setColourForSlot(nativeHandle, rgb, darkSurface, slotIndex);
    }

    public void setCurrentSlot(int slotIndex) {
        setCurrentSlot(nativeHandle, slotIndex);
    }

    public boolean setMode(Mode mode) {
        // Always returns true, because the native call returns nothing.
        setMode(nativeHandle, mode);
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The GL assets are invalidated as the surface goes away.
        invalidateGLESAssets(nativeHandle);
    }

    /**
     * The native methods process, render and importCaptureData are instance methods and also
     * receive this object; all the others are static and take only their arguments.
     */
    private static native void applyFrameSetup(long _native, int w, int h, int airx, int airy, int nuax, int nuay, float horizontal, float vertical, int a1x, int a1y, int a2x, int a2y, int p1x, int p1y);

    private static native void applyOrientation(long nativeHandle, int angle);

    private static native void clearFillPoints(long nativeHandle);

    private static native void clearMaskingTape(long nativeHandle);

    private static native void clearSlot(long nativeHandle, int slotIndex);

    private static native void deleteNative(long nativeHandle);

    private static native void exportCapturedScene(long nativeHandle);

    private static native boolean[] getActiveSlots(long nativeHandle);

    private static native ColourSlot[] getColourSlots(long nativeHandle);

    private static native float getPerformanceScoreNative();

    private static native int getWallType(long nativeHandle);

    private native boolean importCaptureData(long nativeHandle, byte[] data, int length);

    private static native long instantiateNative(Object activity, boolean debug, VisualisationMode visualisationMode);

    private static native void invalidateGLESAssets(long nativeHandle);

    private native int process(long nativeHandle, byte[] data, int length);

    private static native void processTouch(long nativeHandle, int i, Phase phase, float x, float y);

    private native boolean render(long nativeHandle);

    private static native void setColourForSlot(long nativeHandle, float[] rgb, boolean darkSurface, int slotIndex);

    private static native void setContrastThreshold(long nativeHandle, float inside, float outside);

    private static native void setCurrentSlot(long nativeHandle, int slotIndex);

    private static native void setDeviceOrientation(long handle, float[] readings, boolean sensorAvailable);

    private static native void setMode(long nativeHandle, Mode mode);

    private static native void setWallType(long nativeHandle, WallType wallType);

    public synchronized static void startSensor(Activity activity) {
        // Does nothing if a sensor is already running or the device lacks the required sensors;
        // the class-level lock stops concurrent callers from creating two.
        if (sensor == null && ByteSnapshot.hasRequiredSensors(activity)) {

            ByteSnapshot.OrientationMode mode = ByteSnapshot.OrientationMode.ROTATION_VECTOR;

            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
            String model = Build.MODEL.toLowerCase(Locale.getDefault());

            // Listed model prefixes and exact names of one manufacturer use FUSION with
            // FusionSensor; every other device uses ROTATION_VECTOR with OrientationSensor.
            if (manufacturer.equals("samsung")) {
                boolean isGtN80 = model.startsWith("gt-n80");
                boolean isGtI95 = model.startsWith("gt-i95");
                boolean isShvE330 = model.startsWith("shv-e330");
                boolean isSchI959 = model.equals("sch-i959");
                boolean isSghN045 = model.equals("sgh-n045");
                boolean isGtI91 = model.startsWith("gt-i91");
                boolean isShvE300 = model.startsWith("shv-e300");
                boolean isIsw11sc = model.equals("isw11sc");
                boolean isSc02c = model.equals("sc-02c");
                boolean isShwM250 = model.startsWith("shw-m250");

                boolean fusion = isGtN80 || isGtI95 || isShvE330 || isSchI959 || isSghN045 || isGtI91 || isShvE300 || isIsw11sc || isSc02c || isShwM250;
                if (fusion) {
                    mode = ByteSnapshot.OrientationMode.FUSION;
                }
            }
            Log.i("String", String.format("Using sensor %s for %s (%s)", mode, manufacturer, model));

            sensor = mode == ByteSnapshot.OrientationMode.FUSION ? new FusionSensor(activity) : new OrientationSensor(activity);
            sensor.start();
        }
    }

    public synchronized static void stopSensor() {
        // Nulling after stop lets a later startSensor create a new sensor.
        if (sensor != null) {
            sensor.stop();
            sensor = null;
        }
    }
}
