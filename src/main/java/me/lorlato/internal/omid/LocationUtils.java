/*
 * Picks one last known location across all location providers, preferring accuracy within a
 * threshold over recency.
 */
package me.lorlato.internal.omid;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationUtils {

    /**
     * Returns null when no provider has a last known location. For example, with minimumAccuracy
     * 50, fixes with accuracy 30 and 10 return the 10 one. Fixes with accuracy 80 at times 100 and
     * 200 return the time-200 one. A later fix with accuracy 30 would still replace it.
     */
    @SuppressLint("MissingPermission")
    public static Location getBestLastLocation(LocationManager locationManager, float minimumAccuracy) {
        Location bestResult = null;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = 0;

        List<String> matchingProviders = locationManager.getAllProviders();
        if (matchingProviders != null) {
            for (String provider : matchingProviders) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    float accuracy = location.getAccuracy();
                    long time = location.getTime();

                    // A location within the accuracy threshold and more accurate than the best so
                    // far wins. Outside the threshold, the newest is kept only while no location
                    // is within it.
                    if (accuracy <= minimumAccuracy && accuracy < bestAccuracy) {
                        bestResult = location;
                        bestAccuracy = accuracy;
                        bestTime = time;
                    } else if (accuracy > minimumAccuracy && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
                        bestResult = location;
                        bestTime = time;
                    }
                }
            }
        }

        return bestResult;
    }
}
