package com.norsazo.cooper.barcode.camera.exposure;

import android.hardware.Camera;

/**
 * This exposure configuration does nothing.
 */
public final class DefaultExposureInterface implements ExposureInterface {
  /**
   * Leaves the parameters unchanged whatever the lock flag is.
   */
  @Override
  public void setExposure(Camera.Parameters parameters, boolean lock) {
    // do nothing
  }
}
