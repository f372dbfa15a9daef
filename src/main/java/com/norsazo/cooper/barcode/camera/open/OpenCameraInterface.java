package com.norsazo.cooper.barcode.camera.open;

import android.hardware.Camera;

/**
 * Interface to open camera methods.
 */
public interface OpenCameraInterface {
    /**
     * Implementations return an opened Camera that the caller owns and must release; null means no
     * camera could be opened.
     */
    Camera open();
}
