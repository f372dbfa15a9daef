/*
 * Distinct integer codes named for feature permission requests. Values run from 10001 to 10010
 * with no repeats, and any handler that compares a returned code depends on that, so a new code
 * must avoid all of them.
 */
package com.norsazo.cooper;

public class PermissionRequestCodes {

    public static final int VISUALISER_REQUEST_FILES = 10002;

    public static final int STOCKIST_REQUEST_LOCATION = 10001;

    public static final int VISUALISER_REQUEST_CAMERA = 10003;
    public static final int LIVE_VISUALISER_REQUEST_CAMERA = 10004;

    public static final int COLOUR_PICKER_REQUEST_GALLERY = 10005;
    public static final int COLOUR_PICKER_REQUEST_CAMERA = 10006;

    public static final int PRODUCT_DETAILS_DOWNLOAD_PDF = 10007;

    public static final int PRODUCT_FINDER_BARCODE_REQUEST_CAMERA = 10008;

    public static final int STOCKIST_MAP_REQUEST_LOCATION = 10009;

    public static final int PROJECT_OVERVIEW_DOWNLOAD_PDF = 10010;
}
