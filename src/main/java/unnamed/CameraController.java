/*
 * Turns still bitmaps or raw YUV buffers into frames and keeps a viewport that fits those frames
 * into a SurfaceView. addBitmap rotates the image to landscape and scales and crops it before
 * converting it to YUV; addBytes takes YUV as given. Both set previewSize, then call
 * updateViewport, which resets the shared panorama Candidate and passes it to the listener.
 * Surface size changes and screen-on broadcasts also push that Candidate. start() removes the
 * surface callback and the receiver registration that the constructor adds, and drops the frame
 * and Candidate.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class CameraController extends BroadcastReceiver implements SurfaceHolder.Callback, FrameRecorder {
    /**
     * Scaled bitmaps are cropped down to a multiple of this, so a width of 853 becomes 852.
     */
    private static int alignment = 4;
    /**
     * Fallback target when the aspect ratio passes 2.5 or no preset is strictly smaller than the
     * image.
     */
    private static Point defaultSize = new Point(640, 480);
    /**
     * Tried in order, largest first; the first preset the image strictly exceeds on both sides
     * wins.
     */
    private static Point[] presetSizes = new Point[] { new Point(1280, 720), new Point(640, 480) };
    private Activity activity;
    private ByteSnapshot frame;
    private Tracker2 listener;
    private boolean paused;
    private Candidate panorama;
    /**
     * Starts at 0,0, so updateViewport's zero guards give a zero-sized viewport until a frame
     * arrives.
     */
    private Point previewSize;
    private SurfaceView surfaceView;
    private int surfaceWidth;
    private int surfaceHeight;

    public CameraController(Activity activity, Tracker2 listener, SurfaceView surfaceView) {
        super();
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.listener = listener;
        this.paused = false;
        this.previewSize = new Point(0, 0);
        this.panorama = new Candidate();
        SurfaceHolder surfaceHolder = this.surfaceView.getHolder();
        Surface surface = surfaceHolder.getSurface();
        // Without a valid surface the size stays 0 by 0 until surfaceChanged supplies one.
        if (surface != null && surface.isValid()) {
            Rect surfaceFrame = surfaceHolder.getSurfaceFrame();
            this.surfaceWidth = surfaceFrame.width();
            this.surfaceHeight = surfaceFrame.height();
        }
        this.surfaceView.getHolder().addCallback(this);
        this.activity.registerReceiver(this, new IntentFilter("android.intent.action.SCREEN_ON"));
    }

    private static Point pickPresetSize(Point size) {
        // Using max over min ignores orientation; a zero side makes the ratio infinite or NaN,
        // which fails the test and falls through to defaultSize.
        float ascpect = ((float) Math.max(size.x, size.y)) / ((float) Math.min(size.x, size.y));
        boolean threshold = ascpect <= 2.5f;
        if (threshold) {
            for (int i = 0; i < presetSizes.length; i++) {
                // E.g. 1920x1080 gives 1280x720, while 1000x600 skips the first preset and gets
                // 640x480.
                if (size.x > presetSizes[i].x && size.y > presetSizes[i].y) {
                    return presetSizes[i];
                }
            }
        } else {
            Log.i("String", String.format("Ratio = %f %f\n", ascpect, 2.5f));
            Log.i("String", "Panorma image. Using default resolution scale.");
        }
        return defaultSize;
    }

    // Converts ARGB pixels to a Y plane followed by interleaved V/U samples.
    private static void convertToYuv420(byte[] yuv, int[] argb, int width, int height) {
        int index = 0;
        int yIndex = 0;
        // Chroma bytes start right after the width*height luma plane.
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // The alpha byte is ignored.
                int red = (argb[index] & 16711680) >> 16;
                int green = (argb[index] & 65280) >> 8;
                int blue = (argb[index] & 255) >> 0;
                // Fixed-point BT.601 limited-range weights scaled by 256, with +128 rounding;
                // white (255,255,255) gives (56100+128)>>8+16 = 235, black gives 16.
                int Y = (((((red * 66) + (green * 129)) + (blue * 25)) + 128) >> 8) + 16;
                int U = (((((red * -38) - (green * 74)) + (blue * 112)) + 128) >> 8) + 128;
                int V = (((((red * 112) - (green * 94)) - (blue * 18)) + 128) >> 8) + 128;
                // Values are clamped before the byte cast, which would otherwise wrap.
                int yValue = Y < 0 ? 0 : Y > 255 ? 255 : Y;
                int index2 = yIndex + 1;
                yuv[yIndex] = (byte) yValue;
                // Chroma is written only on even rows at an even running pixel index, one V/U pair
                // per block, V first.
                if (j % 2 == 0 && index % 2 == 0) {
                    int vValue = V < 0 ? 0 : V > 255 ? 255 : V;
                    int uIndex = uvIndex + 1;
                    yuv[uvIndex] = (byte) vValue;
                    int uValue = U < 0 ? 0 : U > 255 ? 255 : U;
                    uvIndex = uIndex + 1;
                    yuv[uIndex] = (byte) uValue;
                }
                index++;
                yIndex = index2;
            }
        }
    }

    /**
     * Fits the preview's aspect into the surface: full height centred horizontally, else full
     * width centred vertically. For a portrait surface, width and height are swapped first and the
     * position swapped back afterwards. E.g. surface 1080x1920 becomes 1920x1080; preview 640x480
     * gives width 1080*640/480=1440, position (240,0), stored as (0,240).
     */
    private void updateViewport() {
        Tracker2 listener = this.listener;
        Point surfaceSize = new Point(this.surfaceWidth, this.surfaceHeight);
        if (isFull()) {
            surfaceSize = new Point(this.surfaceHeight, this.surfaceWidth);
        }
        Point size = new Point(this.previewSize.y != 0 ? (surfaceSize.y * this.previewSize.x) / this.previewSize.y : 0, surfaceSize.y);
        Point position = new Point((surfaceSize.x - size.x) / 2, 0);
        if (size.x > surfaceSize.x) {
            Log.i("String", String.format("Invalid view port width w = %d h = %d, x = %d y = %d\n", size.x, size.y, position.x, position.y));
            // E.g. a 1000x1000 surface and a 1280x720 preview: width 1777 overflows, so size
            // becomes 1000x562 at y=(1000-562)/2=219.
            size = new Point(surfaceSize.x, this.previewSize.x != 0 ? (surfaceSize.x * this.previewSize.y) / this.previewSize.x : 0);
            position = new Point(0, (surfaceSize.y - size.y) / 2);
            if (size.y > surfaceSize.y) {
                Log.i("String", "Invalid view port height..");
            }
        }
        if (isFull()) {
            position = new Point(position.y, position.x);
        }
        // The Candidate gets the full-frame range, three fixed float values, the computed viewport
        // and the unswapped surface size.
        this.panorama.reset(this.previewSize, new ViewportRect(new Point(0, 0), this.previewSize), 0.0f, 58.0f, 45.0f, new ViewportRect(position, size), new Point(this.surfaceWidth, this.surfaceHeight));
        Log.i("String", String.format("Portrait = %b \n", Boolean.valueOf(isFull())));
        Log.i("String", String.format("Photo Size w = %d h = %d\n", this.previewSize.x, this.previewSize.y));
        Log.i("String", String.format("View w = %d h = %d\n", surfaceSize.x, surfaceSize.y));
        Log.i("String", String.format("ViewPort w = %d h = %d, x = %d y = %d\n", this.panorama.getBounds().size.x, this.panorama.getBounds().size.y, this.panorama.getBounds().position.x, this.panorama.getBounds().position.y));
        Log.i("String", String.format("Frame w = %d h = %d\n", this.panorama.getScreenSize().x, this.panorama.getScreenSize().y));
        Log.i("String", String.format("Clipped w = %d h = %d\n", this.panorama.getRange().size.x, this.panorama.getRange().size.y));
        listener.addCandidate(this.panorama);
    }

    /**
     * Subtracts one when portrait state and an even rotation agree, and masks with 3 so -1 wraps
     * to 3. A landscape surface at rotation 2 or 3 yields 2; a portrait surface at rotation 0
     * yields 3.
     */
    private int getDisplayRotation() {
        int i = 0;
        int rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
        if (isFull() == ((rotation & 1) == 0)) {
            i = -1;
        }
        return (rotation + i) & 3;
    }

    @Override
    public final void start() {
        if (this.surfaceView != null) {
            this.surfaceView.getHolder().removeCallback(this);
        }
        if (this.activity != null) {
            // The activity is nulled afterwards, so a second call skips unregisterReceiver, which
            // throws for a receiver that is not registered.
            this.activity.unregisterReceiver(this);
            this.activity = null;
        }
        this.frame = null;
        this.panorama = null;
    }

    @Override
    public final boolean addBitmap(Bitmap bitmap) {
        int numHeight;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Portrait images are turned -90 degrees so that scaling always sees landscape input.
        if (width < height) {
            Log.i("String", String.format("Rotating portrait photo w = %d h = %d", width, height));
            Matrix matrix = new Matrix();
            matrix.postRotate(-90.0f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else if (getDisplayRotation() == 2) {
            Log.i("String", String.format("Rotating for orientation %d", Integer.valueOf(getDisplayRotation())));
            Matrix matrix = new Matrix();
            matrix.postRotate(180.0f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        Point size = pickPresetSize(new Point(width, height));
        // The larger ratio makes the result cover the preset on both sides. E.g. 4000x3000 picks
        // 1280x720, scale max(0.32, 0.24)=0.32, giving 1280x960. Small images scale up: 500x400
        // becomes 640x512.
        float scale = Math.max(((float) size.x) / ((float) width), ((float) size.y) / ((float) height));
        int numWidth = (int) (((float) width) * scale);
        numHeight = (int) (((float) height) * scale);
        Log.i("String", String.format("Image size width = %d, height = %d ", width, height));
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, numWidth, numHeight, false);
        Log.i("String", String.format("Scaled image size width = %d, height = %d ", numWidth, numHeight));
        if (!(numWidth % alignment == 0 && numHeight % alignment == 0)) {
            Bitmap bitmap3 = bitmap2;
            // Keeps the top-left region, so the YUV buffer of width*height*3/2 bytes divides
            // evenly.
            bitmap2 = Bitmap.createBitmap(bitmap3, 0, 0, numWidth - (numWidth % alignment), numHeight - (numHeight % alignment));
            Log.i("String", String.format("Cropped image size width = %d, height = %d ", Integer.valueOf(bitmap2.getWidth()), Integer.valueOf(bitmap2.getHeight())));
        }
        // previewSize must be set before updateViewport, which reads it.
        this.previewSize = new Point(bitmap2.getWidth(), bitmap2.getHeight());
        updateViewport();
        int[] data = new int[(bitmap2.getWidth() * bitmap2.getHeight())];
        // The stride equals the width, so rows are packed with no gaps.
        bitmap2.getPixels(data, 0, bitmap2.getWidth(), 0, 0, bitmap2.getWidth(), bitmap2.getHeight());
        byte[] yuv = new byte[(((bitmap2.getWidth() * bitmap2.getHeight()) * 3) / 2)];
        convertToYuv420(yuv, data, bitmap2.getWidth(), bitmap2.getHeight());
        this.frame = new ByteSnapshot(this, yuv);
        return true;
    }

    @Override
    public final boolean addBytes(byte[] yuv, int width, int height) {
        // No check ties the length of yuv to width and height.
        this.previewSize = new Point(width, height);
        updateViewport();
        this.frame = new ByteSnapshot(this, yuv);
        return true;
    }

    @Override
    public final void stop() {
        this.paused = true;
    }

    @Override
    public final boolean isRecording() {
        // Returns the flag that stop() sets and reset() clears.
        return this.paused;
    }

    @Override
    public final void reset() {
        this.paused = false;
        // Besides clearing the flag, the current Candidate is sent to the listener again.
        this.listener.addCandidate(this.panorama);
    }

    @Override
    public final boolean isFull() {
        // A square or zero-sized surface counts as not full; this drives the swaps in
        // updateViewport and getDisplayRotation.
        return this.surfaceWidth < this.surfaceHeight;
    }

    @Override
    public final Snapshot getSnapshot() {
        return this.frame;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            this.listener.addCandidate(this.panorama);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {
        // Callbacks from any other holder are ignored.
        if (surfaceHolder == this.surfaceView.getHolder()) {
            this.surfaceWidth = width;
            this.surfaceHeight = height;
            updateViewport();
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.surfaceView.getHolder();
    }
}
