package com.norsazo.cooper.infrastructure;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.norsazo.cooper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Draws contents in memory and provides Sharing Intent that can be used for sharing using various
 *  compatible apps.
 */
public class SharingService {

    private static final String TAG = SharingService.class.getSimpleName();

    @SuppressWarnings("FieldCanBeLocal")
    private final File cacheDir;

    @Inject
    public SharingService(@Named("ExternalCacheDir") final File cacheDir) {

        this.cacheDir = cacheDir;
    }

    /**
     * Every share writes to this same file, so each share replaces the image from the previous
     * one.
     */
    private static String sharedFilename = "Shared.png";
    private static int sharedImageHeight = 314;
    private static int sharedImageWidth = 560;

    private File getSharedFile() {

        return new File(this.cacheDir, sharedFilename);
    }

    /**
     * Draws the passed view into a sharing-sized Bitmap image and adds the share logo to it.
     *
     * @param resources of the activity
     * @param view to be drawn
     * @return Bitmap image with the view and the share logo
     */
    public static Bitmap drawViewToSharingBitmap(final Resources resources, final View view) {

        // The view is drawn first and the logo second, so the logo sits on top. Both use the fixed
        // 560x314 size.
        final Bitmap bitmap = Bitmap.createBitmap(sharedImageWidth, sharedImageHeight, Bitmap.Config.ARGB_8888);
        drawViewToBitmap(bitmap, resources, view);
        final Canvas canvas = new Canvas(bitmap);
        // Draw Share Logo
        drawShareLogo(resources, canvas);
        return bitmap;
    }

    /**
     * Measures and lays out the passed view at the size of the bitmap, then draws it onto the bitmap.
     *
     * @param bitmap on which the view will be drawn
     * @param resources of the activity
     * @param view to be drawn
     */
    public static void drawViewToBitmap(final Bitmap bitmap, final Resources resources, final View view) {

        // EXACTLY forces the view to the bitmap's size whatever its layout params say, so the view
        // fills the whole image.
        view.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
    }

    /**
     * Draw that share logo on the canvas, given to us to draw on.
     *
     * @param resources app resources
     * @param canvas given to us to draw on
     */
    @SuppressWarnings("OverlyLongMethod")
    public static void drawShareLogo(final Resources resources, final Canvas canvas) {

        // The shareLogoInset array must hold at least two values, right inset then bottom inset,
        // or this throws ArrayIndexOutOfBoundsException.
        final int[] padding = resources.getIntArray(R.array.shareLogoInset);
        final int logoInvariantPaddingRight = padding[0];
        final int logoInvariantPaddingBottom = padding[1];

        final Bitmap sharelogo = BitmapFactory.decodeResource(resources, R.drawable.share_logo);
        // Puts the logo in the bottom-right corner. For example, a 100-pixel-wide logo with a
        // right inset of 10 on a 560-pixel canvas is drawn at x = 450.
        final float destinationX = canvas.getWidth() - sharelogo.getWidth() - logoInvariantPaddingRight;
        final float destinationY = canvas.getHeight() - sharelogo.getHeight() - logoInvariantPaddingBottom;
        canvas.drawBitmap(sharelogo, destinationX, destinationY, new Paint());
    }

    public Intent createIntentForSharing(final Bitmap bitmapImage, @SuppressWarnings("SameParameterValue") final String getInitialText, final String shareTitle, final Context context) {

        final File file = getSharedFile();
        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to write to the file '" + file.getName() + "'", e);
        }

        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");

        // The FileProvider authority is taken to be the package name; it has to match the provider
        // declared for this directory, or getUriForFile throws.
        final Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Text that is null, empty or only whitespace is left out of the intent.
        if(getInitialText != null && getInitialText.trim().length() > 0){
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getInitialText);
        }

        return Intent.createChooser(sharingIntent, shareTitle);
    }
}
