/* Stand-in for Tapjoy's connect listener (not available here). */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();
    void onConnectFailure();
}
