/*
 * Gives the active network's type as a string.
 */
package me.lorlato.internal.omid;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

    /**
     * Returns null when there is no active network, the subtype name for mobile, the type name for
     * Wi-Fi, and "unknown" for any other type.
     */
    public static String getNetworkType(ConnectivityManager connectivityManager) {
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        String connectionType = null;
        if (ni != null) {
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    connectionType = ni.getSubtypeName();
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    connectionType = ni.getTypeName();
                    break;
                default:
                    connectionType = "unknown";
                    break;
            }
        }

        return connectionType;
    }
}
