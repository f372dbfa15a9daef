package unnamed;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Orientation for devices whose rotation vector is unreliable: the gyroscope is integrated for
 * quick, smooth changes, and the rotation from accelerometer and magnetic field pulls it back
 * slowly so that it does not drift (a complementary filter). Readings are a quaternion ordered
 * w, x, y, z, like OrientationSensor's; the identity until the first accelerometer/magnetic fix.
 */
public final class FusionSensor implements SensorEventListener, SensorSource {
    /** Share of the gyroscope estimate kept at each accelerometer/magnetic fix. */
    private static final float GYRO_WEIGHT = 0.98f;
    /**
     * SensorEvent time stamps are in nanoseconds. This factor turns their differences into
     * seconds.
     */
    private static final float NANOSECONDS = 1.0e-9f;

    /**
     * The identity means no rotation. It is returned until the first accelerometer/magnetic fix.
     */
    private final float[] quaternion = new float[] { 1.0f, 0.0f, 0.0f, 0.0f };
    private final float[] rotationMatrix = new float[9];
    private final float[] fix = new float[4];
    /**
     * Each of these stays null until its sensor has reported once. A fix needs both.
     */
    private float[] gravity = null;
    private float[] geomagnetic = null;
    private boolean hasFix = false;
    /**
     * 0 means no earlier gyroscope event, so the first event after start only records its time.
     */
    private long gyroTimestamp = 0;
    private SensorManager sensorManager = null;
    private boolean registered = false;

    public FusionSensor(Activity activity) {
        super();
        this.sensorManager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
    }

    @Override
    public final void start() {
        // The guard keeps repeated start calls from registering the listener twice.
        if (!this.registered) {
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
            this.registered = true;
        }
    }

    @Override
    public final void stop() {
        if (this.registered) {
            this.sensorManager.unregisterListener(this);
            this.registered = false;
            // Without this reset, the first gyroscope event after a restart would integrate over
            // the whole pause.
            this.gyroTimestamp = 0;
        }
    }

    @Override
    public final float[] getReadings() {
        // The live array, updated in place by later events.
        return this.quaternion;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Copied because the framework may reuse the event's values array for later
                // events.
                this.gravity = event.values.clone();
                applyFix();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                this.geomagnetic = event.values.clone();
                applyFix();
                break;
            case Sensor.TYPE_GYROSCOPE:
                // Integration waits for a fix so that the gyroscope turns the absolute
                // orientation, not the identity. Time stamps are still recorded meanwhile.
                if (this.gyroTimestamp != 0 && this.hasFix) {
                    // Events 20,000,000 ns apart give dt = 0.02 s.
                    integrate(event.values, (event.timestamp - this.gyroTimestamp) * NANOSECONDS);
                }
                this.gyroTimestamp = event.timestamp;
                break;
            default:
                break;
        }
    }

    /**
     * Blends the rotation from gravity and the magnetic field into the estimate; the first fix is
     * taken as it is.
     */
    private void applyFix() {
        // getRotationMatrix returns false when the readings give no usable rotation. The estimate
        // is then left unchanged.
        if (this.gravity == null || this.geomagnetic == null
                || !SensorManager.getRotationMatrix(this.rotationMatrix, null, this.gravity, this.geomagnetic)) {
            return;
        }
        quaternionFromMatrix(this.rotationMatrix, this.fix);
        if (!this.hasFix) {
            System.arraycopy(this.fix, 0, this.quaternion, 0, 4);
            this.hasFix = true;
            return;
        }
        // q and -q are the same rotation: blend towards the nearer one.
        float dot = 0.0f;
        // A negative dot product puts the fix in the opposite hemisphere. Blending with it
        // directly would shrink the quaternion towards zero and turn the long way round.
        for (int i = 0; i < 4; i++) {
            dot += this.quaternion[i] * this.fix[i];
        }
        float sign = dot < 0.0f ? -1.0f : 1.0f;
        for (int i = 0; i < 4; i++) {
            // Each fix moves the estimate 2% of the way. An error shrinks to 0.98^n after n fixes,
            // about 36% after 50. Both the accelerometer and the magnetometer trigger fixes.
            this.quaternion[i] = GYRO_WEIGHT * this.quaternion[i] + (1.0f - GYRO_WEIGHT) * sign * this.fix[i];
        }
        // A weighted sum of unit quaternions is shorter than unit length, so it must be rescaled.
        normalize(this.quaternion);
    }

    /**
     * Turns the estimate by the angular speed (rad/s about the device axes) over dt seconds.
     */
    private void integrate(float[] omega, float dt) {
        float magnitude = (float) Math.sqrt(omega[0] * omega[0] + omega[1] * omega[1] + omega[2] * omega[2]);
        // A near-zero rate would make the division below blow up. A dt of zero or less means a
        // repeated or out-of-order time stamp.
        if (magnitude < 1.0e-9f || dt <= 0.0f) {
            return;
        }
        // dq = (cos(θ/2), axis·sin(θ/2)), where θ = |ω|·dt and axis = ω/|ω|. s folds in the
        // division by |ω|. At 1 rad/s about z for 0.02 s, dq ≈ (0.99995, 0, 0, 0.01).
        float halfAngle = magnitude * dt / 2.0f;
        float s = (float) Math.sin(halfAngle) / magnitude;
        float dw = (float) Math.cos(halfAngle);
        float dx = omega[0] * s;
        float dy = omega[1] * s;
        float dz = omega[2] * s;
        // The old components are copied first, because the product below overwrites the array in
        // place.
        float w = this.quaternion[0];
        float x = this.quaternion[1];
        float y = this.quaternion[2];
        float z = this.quaternion[3];
        // q = q * dq: the turn is about the device's own axes.
        this.quaternion[0] = w * dw - x * dx - y * dy - z * dz;
        this.quaternion[1] = w * dx + x * dw + y * dz - z * dy;
        this.quaternion[2] = w * dy - x * dz + y * dw + z * dx;
        this.quaternion[3] = w * dz + x * dy - y * dx + z * dw;
        // Keeps float rounding from slowly changing the quaternion's length.
        normalize(this.quaternion);
    }

    /**
     * Row-major 3x3 rotation matrix to a unit quaternion w, x, y, z (the inverse of
     * SensorManager.getRotationMatrixFromVector).
     */
    private static void quaternionFromMatrix(float[] m, float[] q) {
        float trace = m[0] + m[4] + m[8];
        // Each branch divides by the largest of 4w², 4x², 4y², 4z² (up to scale), which keeps s
        // well away from zero. A positive trace means w dominates.
        if (trace > 0.0f) {
            float s = (float) Math.sqrt(trace + 1.0f) * 2.0f;
            q[0] = 0.25f * s;
            q[1] = (m[7] - m[5]) / s;
            q[2] = (m[2] - m[6]) / s;
            q[3] = (m[3] - m[1]) / s;
        } else if (m[0] > m[4] && m[0] > m[8]) {
            float s = (float) Math.sqrt(1.0f + m[0] - m[4] - m[8]) * 2.0f;
            q[0] = (m[7] - m[5]) / s;
            q[1] = 0.25f * s;
            q[2] = (m[1] + m[3]) / s;
            q[3] = (m[2] + m[6]) / s;
        } else if (m[4] > m[8]) {
            float s = (float) Math.sqrt(1.0f + m[4] - m[0] - m[8]) * 2.0f;
            q[0] = (m[2] - m[6]) / s;
            q[1] = (m[1] + m[3]) / s;
            q[2] = 0.25f * s;
            q[3] = (m[5] + m[7]) / s;
        } else {
            float s = (float) Math.sqrt(1.0f + m[8] - m[0] - m[4]) * 2.0f;
            q[0] = (m[3] - m[1]) / s;
            q[1] = (m[2] + m[6]) / s;
            q[2] = (m[5] + m[7]) / s;
            q[3] = 0.25f * s;
        }
        // A matrix built from sensor data is not exactly orthonormal, so the result is rescaled.
        normalize(q);
    }

    private static void normalize(float[] q) {
        float length = (float) Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        // A zero-length quaternion is left as it is rather than divided by zero.
        if (length > 0.0f) {
            for (int i = 0; i < 4; i++) {
                q[i] /= length;
            }
        }
    }
}
