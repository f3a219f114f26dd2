/* Stand-in for Kochava's consent listener (not available here). */
package com.kochava.base;

public interface ConsentStatusChangeListener {
    void onConsentStatusChange();
}
