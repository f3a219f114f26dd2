/* Stand-in for Kochava's tracker (not available here): makes a device id and keeps the consent
   state, telling the listener on the main thread when it changes. */
package com.kochava.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

public class Tracker {
    public static class Configuration {
        boolean intelligentConsent;
        ConsentStatusChangeListener listener;

        public Configuration(Context context) {
        }

        /**
         * The guid is ignored here; Kochava's tracker needs it to send anything.
         */
        public void setAppGuid(String guid) { }

        public void setIntelligentConsentManagement(boolean on) { intelligentConsent = on; }

        public void setConsentStatusChangeListener(ConsentStatusChangeListener l) { listener = l; }
    }

    private static String deviceId;
    private static boolean granted, required, prompt;
    private static ConsentStatusChangeListener listener;

    public static void configure(Configuration c) {
        deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
        listener = c.listener;
        granted = false;
        required = prompt = c.intelligentConsent;
    }

    public static String getDeviceId() { return deviceId; }

    public static boolean isConsentGrantedOrNotRequired() { return granted || !required; }

    public static boolean isConsentShouldPrompt() { return prompt; }

    public static void clearConsentShouldPrompt() { prompt = false; }

    public static void setConsentGranted(boolean g) {
        if (granted != g) {
            granted = g;
            changed();
        }
    }

    /** For tests: consent must be asked again (pending, required, prompt wanted), as the service may decide. */
    public static void requireConsentAgain() {
        granted = false;
        required = prompt = true;
        changed();
    }

    private static void changed() {
        new Handler(Looper.getMainLooper()).post(listener::onConsentStatusChange);
    }
}
