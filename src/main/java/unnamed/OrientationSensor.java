/*
 * Keeps the latest device orientation from the rotation-vector sensor as a quaternion in w, x, y,
 * z order. Each sensor event overwrites one shared array, which getReadings returns directly, so
 * callers see later updates in place. start() and stop() register and unregister the listener,
 * guarded by a flag so repeated calls do nothing.
 */
package unnamed;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public final class OrientationSensor implements SensorEventListener, SensorSource {
    /**
     * Identity quaternion until the first event arrives.
     */
    private float[] rotationVector = new float[] { 1.0f, 0.0f, 0.0f, 0.0f };
    private SensorManager sensorManager = null;
    private boolean registered = false;
    
    public OrientationSensor(Activity activity) {
        super();
        this.sensorManager = (SensorManager) activity.getSystemService("sensor");
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // 11 is Sensor.TYPE_ROTATION_VECTOR; other sensor types are ignored.
        if (event.sensor.getType() == 11) {
            try {
                SensorManager.getQuaternionFromVector(this.rotationVector, event.values);
            } catch (Exception e) {
                // With fewer than three values the previous reading is kept.
                if (event.values.length < 3) {
                    Log.w("String", String.format("Rotation vector is not the correct length: %d", event.values.length));
                } else {
                    // Events carry x, y, z and an optional w, so the order is rearranged into w,
                    // x, y, z.
                    this.rotationVector[0] = event.values.length == 4 ? event.values[3] : 0.0f;
                    this.rotationVector[1] = event.values[0];
                    this.rotationVector[2] = event.values[1];
                    this.rotationVector[3] = event.values[2];
                    if (event.values.length != 4) {
                        // Without a w value it is derived as sqrt(1-x²-y²-z²), using 0 when the
                        // sum is not positive; x=0.6, y=z=0 gives w=0.8.
                        this.rotationVector[0] = 1.0f - this.rotationVector[1] * this.rotationVector[1] - this.rotationVector[2] * this.rotationVector[2] - this.rotationVector[3] * this.rotationVector[3];
                        this.rotationVector[0] = this.rotationVector[0] > 0.0f ? (float) Math.sqrt((double) this.rotationVector[0]) : 0.0f;
                    }
                }
            }
        }
    }

    @Override
    public final void start() {
        if (!this.registered) {
            // Registers at delay 0, SENSOR_DELAY_FASTEST, only once until stop() is called.
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(11), 0);
            this.registered = true;
        }
    }

    @Override
    public final float[] getReadings() {
        return this.rotationVector;
    }

    @Override
    public final void stop() {
        if (this.registered) {
            this.registered = false;
            this.sensorManager.unregisterListener(this);
        }
    }
}
