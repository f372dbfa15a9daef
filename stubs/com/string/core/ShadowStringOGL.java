/*
 * Stands in for the visualizer's native renderer (libString.so, not available here) behind
 * com.string.core.StringOGL: a Robolectric shadow, registered for every test in
 * src/test/resources/robolectric.properties. What it keeps and what it leaves out is below.
 */
package com.string.core;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the visualizer's native renderer (libString.so, which StringOGL loads with
 * System.loadLibrary and which is not available here). Robolectric makes loadLibrary a no-op for
 * the classes it instruments, runs StringOGL's own Java code and sends its native methods here
 * (registered for every test in robolectric.properties).
 * <p>
 * It keeps each scene: the colour of each of its four slots and its dark-surface flag, the current
 * slot, the mode, the wall type, the contrast thresholds, the frame setup and the latest frame
 * (Y plane then interleaved V/U), the orientation readings, and the touches made: a tap in the
 * default mode paints the point with the current slot's colour (a slot with painted points is
 * active), touches in masking-tape mode lay tape, a tap in colour-sample mode hands back the
 * frame's colour under it. A frame that does not fit the frame setup fails to process. exportCapturedScene hands the scene's data (wall type, frame, painted
 * points, tape) back through handleSavedImageData during the next render(), as the renderer does;
 * importCaptureData restores it and hands the frame back through handleSceneCaptureImport.
 * <p>
 * It does not render: nothing is drawn with GL (a saved picture is the empty frame that GL reads
 * back under Robolectric), walls are not found in the picture (a painted point stands for the wall
 * under it, and touches map onto the whole frame), and the performance score is a fixed 1.0.
 */
@Implements(StringOGL.class)
public class ShadowStringOGL {
    public static final int SLOT_COUNT = 4;
    private static final int CAPTURE_MAGIC = 0x53545247;

    private static final Map<Long, Scene> scenes = new HashMap<Long, Scene>();
    private static long nextHandle = 1;
    /** The StringOGL being constructed, which instantiateNative gives its scene. */
    private static StringOGL constructing;

    @RealObject private StringOGL realObject;

    /** What the renderer keeps for one StringOGL. */
    public static final class Scene {
        public final StringOGL ogl;
        public final StringOGL.VisualisationMode visualisationMode;
        public final float[][] slotColours = new float[SLOT_COUNT][];
        public final boolean[] darkSurfaces = new boolean[SLOT_COUNT];
        public int currentSlot;
        public StringOGL.Mode mode = StringOGL.Mode.MODE_DEFAULT;
        public StringOGL.WallType wallType = StringOGL.WallType.INTERIOR;
        public float interiorThreshold;
        public float exteriorThreshold;
        public int frameWidth;
        public int frameHeight;
        public byte[] frame;
        public float[] orientation;
        /** Painted points: slot, x, y (0..1 of the surface). */
        public final List<float[]> paint = new ArrayList<float[]>();
        /** Masking tape points: x, y. */
        public final List<float[]> tape = new ArrayList<float[]>();
        boolean exportRequested;

        Scene(StringOGL ogl, StringOGL.VisualisationMode visualisationMode) {
            this.ogl = ogl;
            this.visualisationMode = visualisationMode;
        }

        public boolean isActive(int slot) {
            if (slotColours[slot] == null) {
                return false;
            }
            for (float[] point : paint) {
                if (point[0] == slot) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The scene of the StringOGL that was made last and is not deleted, or null. */
    public static Scene latestScene() {
        return scenes.get(nextHandle - 1);
    }

    @Implementation
    protected void __constructor__(Activity activity, ViewGroup container, StringOGL.VisualisationMode mode,
                                   SurfaceView surfaceView, StringOGL.Delegate delegate) {
        constructing = realObject;
        try {
            Shadow.invokeConstructor(StringOGL.class, realObject,
                    ClassParameter.from(Activity.class, activity),
                    ClassParameter.from(ViewGroup.class, container),
                    ClassParameter.from(StringOGL.VisualisationMode.class, mode),
                    ClassParameter.from(SurfaceView.class, surfaceView),
                    ClassParameter.from(StringOGL.Delegate.class, delegate));
        } finally {
            constructing = null;
        }
    }

    @Implementation
    protected static long instantiateNative(Object activity, boolean debug, StringOGL.VisualisationMode mode) {
        long handle = nextHandle++;
        scenes.put(handle, new Scene(constructing, mode));
        return handle;
    }

    @Implementation
    protected static void deleteNative(long handle) {
        scenes.remove(handle);
    }

    @Implementation
    protected static float getPerformanceScoreNative() {
        return 1.0f;
    }

    @Implementation
    protected static void setContrastThreshold(long handle, float inside, float outside) {
        scenes.get(handle).interiorThreshold = inside;
        scenes.get(handle).exteriorThreshold = outside;
    }

    @Implementation
    protected static void applyFrameSetup(long handle, int w, int h, int airx, int airy, int nuax, int nuay, float horizontal,
                                          float vertical, int a1x, int a1y, int a2x, int a2y, int p1x, int p1y) {
        scenes.get(handle).frameWidth = w;
        scenes.get(handle).frameHeight = h;
    }

    @Implementation
    protected static void applyOrientation(long handle, int angle) {
    }

    @Implementation
    protected static void setDeviceOrientation(long handle, float[] readings, boolean sensorAvailable) {
        scenes.get(handle).orientation = readings.clone();
    }

    @Implementation
    protected static void invalidateGLESAssets(long handle) {
    }

    /** A frame that does not fit the frame setup (w * h luma bytes, half as many V/U) fails. */
    @Implementation
    protected int process(long handle, byte[] data, int length) {
        if (data == null) {
            return StringOGL.ProcessResult.NOT_PROCESSED.ordinal();
        }
        Scene scene = scenes.get(handle);
        if (length != scene.frameWidth * scene.frameHeight * 3 / 2) {
            return StringOGL.ProcessResult.PROCESSING_FAILURE.ordinal();
        }
        scene.frame = new byte[length];
        System.arraycopy(data, 0, scene.frame, 0, length);
        return StringOGL.ProcessResult.PROCESSED.ordinal();
    }

    @Implementation
    protected boolean render(long handle) {
        Scene scene = scenes.get(handle);
        if (scene.exportRequested) {
            scene.exportRequested = false;
            byte[] data = exportScene(scene);
            ReflectionHelpers.callInstanceMethod(realObject, "handleSavedImageData",
                    ClassParameter.from(byte[].class, data), ClassParameter.from(int.class, data.length));
        }
        return true;
    }

    // Slots

    @Implementation
    protected static StringOGL.ColourSlot[] getColourSlots(long handle) {
        Scene scene = scenes.get(handle);
        StringOGL.ColourSlot[] slots = new StringOGL.ColourSlot[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = scene.ogl.new ColourSlot();
            slots[i].rgb = scene.slotColours[i];
            slots[i].darkSurface = scene.darkSurfaces[i];
            slots[i].active = scene.isActive(i);
        }
        return slots;
    }

    @Implementation
    protected static boolean[] getActiveSlots(long handle) {
        boolean[] active = new boolean[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) {
            active[i] = scenes.get(handle).isActive(i);
        }
        return active;
    }

    @Implementation
    protected static void setColourForSlot(long handle, float[] rgb, boolean darkSurface, int slot) {
        scenes.get(handle).slotColours[slot] = rgb.clone();
        scenes.get(handle).darkSurfaces[slot] = darkSurface;
    }

    /** An emptied slot's paint goes with its colour. */
    @Implementation
    protected static void clearSlot(long handle, int slot) {
        Scene scene = scenes.get(handle);
        scene.slotColours[slot] = null;
        scene.darkSurfaces[slot] = false;
        for (int i = scene.paint.size() - 1; i >= 0; i--) {
            if (scene.paint.get(i)[0] == slot) {
                scene.paint.remove(i);
            }
        }
    }

    @Implementation
    protected static void setCurrentSlot(long handle, int slot) {
        scenes.get(handle).currentSlot = slot;
    }

    // Modes and touches

    @Implementation
    protected static void setMode(long handle, StringOGL.Mode mode) {
        scenes.get(handle).mode = mode;
    }

    @Implementation
    protected static void setWallType(long handle, StringOGL.WallType wallType) {
        scenes.get(handle).wallType = wallType;
    }

    @Implementation
    protected static int getWallType(long handle) {
        return scenes.get(handle).wallType.ordinal();
    }

    @Implementation
    protected static void clearFillPoints(long handle) {
        scenes.get(handle).paint.clear();
    }

    @Implementation
    protected static void clearMaskingTape(long handle) {
        scenes.get(handle).tape.clear();
    }

    @Implementation
    protected static void processTouch(long handle, int pointer, StringOGL.Phase phase, float x, float y) {
        Scene scene = scenes.get(handle);
        switch (scene.mode) {
            case MODE_DEFAULT:
                if (phase == StringOGL.Phase.ENDED && scene.slotColours[scene.currentSlot] != null) {
                    scene.paint.add(new float[] { scene.currentSlot, x, y });
                }
                break;
            case MODE_MASKING_TAPE:
                scene.tape.add(new float[] { x, y });
                break;
            case MODE_COLOUR_SAMPLE:
                if (phase == StringOGL.Phase.ENDED && scene.frame != null) {
                    ReflectionHelpers.callInstanceMethod(scene.ogl, "handleColourSample",
                            ClassParameter.from(float[].class, sample(scene, x, y)));
                }
                break;
            default:
                break;
        }
    }

    /** The frame's colour at x, y (0..1), from its Y plane and the V/U pair beside it. */
    private static float[] sample(Scene scene, float x, float y) {
        int w = scene.frameWidth;
        int h = scene.frameHeight;
        int col = Math.min(w - 1, Math.max(0, (int) (x * w)));
        int row = Math.min(h - 1, Math.max(0, (int) (y * h)));
        int vu = w * h + (row / 2) * w + (col / 2) * 2;
        int c = (scene.frame[row * w + col] & 0xff) - 16;
        int e = (scene.frame[vu] & 0xff) - 128;
        int d = (scene.frame[vu + 1] & 0xff) - 128;
        int[] rgb = { (298 * c + 409 * e + 128) >> 8, (298 * c - 100 * d - 208 * e + 128) >> 8, (298 * c + 516 * d + 128) >> 8 };
        float[] result = new float[3];
        for (int i = 0; i < 3; i++) {
            result[i] = Math.max(0, Math.min(255, rgb[i])) / 255.0f;
        }
        return result;
    }

    // Captured scenes

    @Implementation
    protected static void exportCapturedScene(long handle) {
        scenes.get(handle).exportRequested = true;
    }

    private static byte[] exportScene(Scene scene) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(CAPTURE_MAGIC);
            out.writeInt(scene.wallType.ordinal());
            out.writeInt(scene.frameWidth);
            out.writeInt(scene.frameHeight);
            byte[] frame = scene.frame != null ? scene.frame : new byte[0];
            out.writeInt(frame.length);
            out.write(frame);
            writePoints(out, scene.paint);
            writePoints(out, scene.tape);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void writePoints(DataOutputStream out, List<float[]> points) throws IOException {
        out.writeInt(points.size());
        for (float[] point : points) {
            out.writeInt(point.length);
            for (float value : point) {
                out.writeFloat(value);
            }
        }
    }

    private static void readPoints(DataInputStream in, List<float[]> points) throws IOException {
        points.clear();
        for (int i = in.readInt(); i > 0; i--) {
            float[] point = new float[in.readInt()];
            for (int j = 0; j < point.length; j++) {
                point[j] = in.readFloat();
            }
            points.add(point);
        }
    }

    /** Data that is not a captured scene is refused. */
    @Implementation
    protected boolean importCaptureData(long handle, byte[] data, int length) {
        Scene scene = scenes.get(handle);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, length));
            if (in.readInt() != CAPTURE_MAGIC) {
                return false;
            }
            scene.wallType = StringOGL.WallType.values()[in.readInt()];
            int width = in.readInt();
            int height = in.readInt();
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            readPoints(in, scene.paint);
            readPoints(in, scene.tape);
            ReflectionHelpers.callInstanceMethod(realObject, "handleSceneCaptureImport",
                    ClassParameter.from(byte[].class, frame), ClassParameter.from(int.class, frame.length),
                    ClassParameter.from(int.class, width), ClassParameter.from(int.class, height),
                    ClassParameter.from(int.class, 17));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
