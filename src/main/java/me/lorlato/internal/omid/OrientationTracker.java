/*
 * Smooths accelerometer and magnetometer readings and turns them into azimuth and g-force updates
 * for registered listeners. One shared instance comes from getInstance. Callers add listeners,
 * then start() registers both sensors. Each sensor event low-pass filters its array, and when a
 * rotation matrix can be computed it runs an OrientationNotifier, which reads gravity and the
 * listener set. stop() unregisters the sensors.
 */
package me.lorlato.internal.omid;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.HashSet;

import me.lorlato.internal.debug.Debug;

public class OrientationTracker implements SensorEventListener {

    private static OrientationTracker instance;

    protected final String tag = OrientationTracker.class.getSimpleName();
    private SensorManager sensorManager;
    private float[] geomagnetic = new float[3];
    /**
     * This field is package-visible because OrientationNotifier reads it, and lowPass updates it
     * in place.
     */
    float[] gravity = new float[3];
    private float[] rotationMatrix = new float[9];

    HashSet<OrientationListener> listeners = new HashSet<>();

    private OrientationTracker() {
    }

    /**
     * Clears the listener set only when it holds exactly one listener. With two or more, all of
     * them stay for the next start().
     */
    public void stop() {
        sensorManager.unregisterListener(this);
        if (listeners.size() == 1) {
            // clean it out if 1 listener (last)
            listeners = new HashSet<>();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                // The event's values are cloned so that the filter never stores or writes the
                // array the event owns.
                geomagnetic = lowPass(event.values.clone(), geomagnetic);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                gravity = lowPass(event.values.clone(), gravity);
                break;
        }
        if (gravity != null && geomagnetic != null) {
            // getRotationMatrix returns false when the two vectors give no usable matrix, for
            // example while both arrays are still near their zero start. In that case no listener
            // is notified.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);
                Thread thread = new Thread(new OrientationNotifier(this, orientation));
                thread.run();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Nothing
    }

    /**
     * Creates the instance and its SensorManager on the first call; the context passed on later
     * calls is ignored.
     */
    public static OrientationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new OrientationTracker();
            instance.initSensorManager(context);
        }
        return instance;
    }

    private void initSensorManager(Context context) {
        try {
            // If this fails, sensorManager stays null, and start() then falls into its own catch
            // and only logs.
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        catch (Exception e) {
            if (Debug.enabled) Log.d(tag, "Either Accelerometer or Magnetic Field sensors not available");
        }
    }

    public void start() {
        try {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            if (Debug.enabled) Log.d(tag, "Either Accelerometer or Magnetic Field sensors not available");
        }
    }

    /**
     * Registers both sensors briefly to probe them and unregisters once both are probed.
     */
    public boolean checkSensorsAvailable() {
        // registerListener returns false for a missing default sensor, which makes this method
        // return false. unregisterListener(this) removes every sensor for this listener, so
        // calling this after start() also stops the updates.
        try {
            boolean isAccelOk = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            if (!isAccelOk) return false;

            boolean isMagnOk = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
            if (!isMagnOk) {
                sensorManager.unregisterListener(this);
                return false;
            }

            sensorManager.unregisterListener(this);
            return true;

        } catch (Exception e) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            if (Debug.enabled) Log.d(tag, "Either Accelerometer or Magnetic Field sensors not available");
            return false;
        }
    }

    public void addListener(OrientationListener orientationListener) {
        listeners.add(orientationListener);
    }

    /*
     * time smoothing constant for low-pass filter
     * 0 ≤ alpha ≤ 1 ; a smaller value basically means more smoothing
     */
    static final float ALPHA = 0.14f;

    /**
     * Smooths the input into the output with a low-pass filter; returns the input if there is no output yet.
     */
    protected float[] lowPass(float[] input, float[] output) {
        if (output == null) return input;

        // With ALPHA 0.14, an output of 0 and an input of 10 give 1.4, and a second input of 10
        // gives 2.604, so each step closes 14% of the gap.
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    public interface OrientationListener {
        void onOrientationChanged(double gForce, double azimuth);
    }

}
