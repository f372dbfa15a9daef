package com.norsazo.cooper.barcode.camera.open;

import android.hardware.Camera;

/**
 * Default implementation simply opens the first camera
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {

    @Override
    public Camera open() {
        // Camera.open() with no argument opens the first back-facing camera and returns null when
        // the device has none, so callers must check for null.
        return Camera.open();
    }

}
