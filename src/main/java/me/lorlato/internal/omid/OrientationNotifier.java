/*
 * Delivers one orientation sample to every non-null listener of an OrientationTracker.
 */
package me.lorlato.internal.omid;

class OrientationNotifier implements Runnable {

    final OrientationTracker sensorListener;
    final float[] orientation;

    OrientationNotifier(OrientationTracker sensorListener, float[] orientation) {
        this.sensorListener = sensorListener;
        this.orientation = orientation;
    }

    @Override
    public void run() {
        // Gravity is read from the tracker's shared array when this runs, not when the notifier is
        // built. The z axis is negated, so 9.8 m/s^2 gives about -1.0.
        for(OrientationTracker.OrientationListener listener: sensorListener.listeners) {
            if (listener != null) {
                // Convert m/s^2 to g-force
                double gForce = (-sensorListener.gravity[2] * 0.101972);
                double azimuth = Math.toDegrees(orientation[0]);
                listener.onOrientationChanged(gForce, azimuth);
            }
        }
    }
}
