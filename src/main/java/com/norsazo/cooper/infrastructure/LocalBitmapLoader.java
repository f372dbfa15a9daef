/*
 * Static helpers for images in the app's assets. They check that an asset exists by opening it,
 * pick a language-specific variant of an asset path when that asset exists, and read an image's
 * width and height without decoding its pixels. getUriForBitmapFromAssets depends on
 * doesBitmapExistInAssets to make its choice. The class is abstract and has only static members,
 * so it is not instantiated.
 */
package com.norsazo.cooper.infrastructure;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Utility class that helps load images locally.
 */
public abstract class LocalBitmapLoader {

    private static final String TAG = LocalBitmapLoader.class.getSimpleName();

    /**
     * Opening the stream is the existence test. Any IOException, a missing asset included, gives
     * false, and the stream is closed right away.
     */
    public static boolean doesBitmapExistInAssets(final Context context, final String localPath) {

        final AssetManager am = context.getAssets();
        InputStream is;
        try {
            is = am.open(localPath);
            is.close();
            return true;
        } catch (IOException e) {

        }
        return false;
    }

    /**
     * @param localPath path to the image in the assets. If there is a language specific version it will try to use that instead
     */
    public static Uri getUriForBitmapFromAssets(final Context context, final String localPath) {

        // If localPath has no directory part, getParent returns null, and the concatenation below
        // then writes it as the text "null".
        final String parent = new File(localPath).getParent();
        final String base = Files.getNameWithoutExtension(localPath);
        final String ext = Files.getFileExtension(localPath);
        // Only the language code of the default locale is used, not the country.
        final String locale = Locale.getDefault().getLanguage();


        // For example, "images/logo.png" with language "fr" becomes "images/logo-fr.png". For a
        // path without an extension, ext is empty and the result ends with a dot.
        final String newPath = parent + File.separator + base + "-" + locale + "." + ext;

        Log.d(TAG, "Trying to open country coded bitmap path: "  + " " + newPath);

        if (doesBitmapExistInAssets(context, newPath)) {
            return Uris.getUriFromUrl(newPath);
        }
        Log.d(TAG, "Failed to open country coded bitmap path: " + "reverting to normal path: "  + " " + localPath);

        // The fallback path is returned without checking that it exists.
        return Uris.getUriFromUrl(localPath);
    }

    public static int[] getBitmapDimensionsFromAssets(final Context context, final String localPath) {
        Preconditions.checkNotNull(localPath);

        final AssetManager am = context.getAssets();
        InputStream is;

        try {
            is = am.open(localPath);
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true; // Just read the attributes, not the data (which we don't want)
                // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills
                // outWidth and outHeight; both are set to -1 if the stream cannot be decoded.
                BitmapFactory.decodeStream(is, null, options);

                // The result is {width, height}, for example {640, 480}.
                return new int[]{options.outWidth, options.outHeight};
            } finally {
                is.close();
            }
        } catch (final IOException e) {
            // A missing or unreadable asset becomes an unchecked IllegalStateException that names
            // the path.
            throw new IllegalStateException("There was a problem decoding the image file '" + localPath + "'", e);
        }
    }
}
