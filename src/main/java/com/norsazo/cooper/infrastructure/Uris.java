/*
 * Turns strings into Uris, keeping http and https URLs as given and treating any other string as a
 * path under the app's asset folder.
 */
package com.norsazo.cooper.infrastructure;

import android.net.Uri;

public final class Uris {

    private Uris() {
        // prevent instantiation
    }

    public static boolean isUrlAnHttpRequest(final String url) {

        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static Uri getUriFromUrl(final String urlOrFilename) {

        if (urlOrFilename == null) {
            return null;
        }
        return isUrlAnHttpRequest(urlOrFilename)
                ? Uri.parse(urlOrFilename)
                : Uri.withAppendedPath(Uri.parse("file:///android_asset/"), urlOrFilename);
    }
}
