package com.norsazo.cooper.barcode.camera.exposure;

import android.hardware.Camera;

/**
 * Interface implemented by classes that are responsible for setting the
 * exposure on the camera.
 */

public interface ExposureInterface {



  /**
   * Implementations change only the parameters passed in; applying them to the camera is up to the
   * caller.
   */
  void setExposure(Camera.Parameters parameters, boolean lock);

}
