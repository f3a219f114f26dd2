/*
 * Holds, as one lazily created object, the device, user and session ids that every new HeliosEvent
 * copies, plus a gateway client built once from the static API key. getInstance tries to
 * initialize EventCache, creates the object and hands the gateway client to EventCache, so
 * setApiKey must run before the first getInstance call for the key to reach the client.
 * recordEvent and flushEvents pass work to EventCache only after its initialization has returned
 * 0, and they retry that initialization on each call until it does.
 */
package com.privera.libhhganalytics;

import android.content.Context;

import analytics.gateway.client.ApiClient;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

class AnalyticsSession {
    private final static Logger logger = Logger.getLogger(AnalyticsSession.class.getName());
    /**
     * Null until the first getInstance call, then kept for the life of the process.
     */
    private static AnalyticsSession instance = null;
    /**
     * Built on the first getGatewayClient call and never rebuilt, so a later setApiKey call does
     * not change it.
     */
    private static ApiClient gatewayClient = null;
    private static String apiKey = "";

    /**
     * Set once EventCache.initialize returns 0 and never cleared.
     */
    private static boolean cacheReady = false;

    private String deviceId = "";
    private String userId = "";
    private String sessionId = "";

    private AnalyticsSession() {
    }

    static AnalyticsSession getInstance()
    {
         if (null == instance) {
             // The result is ignored here: the object is created even if the cache fails, and
             // recordEvent and flushEvents retry the initialization.
             initCache();

             instance = new AnalyticsSession();
             EventCache.setApiClient(instance.getGatewayClient());
         }
        return instance;
    }

    /**
     * Runs EventCache.initialize only until it first returns 0; after that it returns 0 at
     * once. A nonzero result is logged and returned, and the next call tries again.
     */
    private static int initCache() {
        if (cacheReady) {
            return 0;
        }

        int result = EventCache.initialize();
        if (0 == result) {
            cacheReady = true;
        } else {
            logger.log(Level.WARNING, "Warning: Failed to initialize event cache: " + result);
        }
        return result;
    }

    void setUserId(String userId) {
        // A null id is stored as an empty string, so events and the hash in HeliosEvent never see
        // null.
        if (null == userId) {
            userId = "";
        }
        this.userId = userId;
    }

    static void configureObjects(int[] intConfigs) {
        EventCache.applyConfig(intConfigs);
    }

    static void setApiKey(String value) {
        apiKey = value;
    }

    ApiClient getGatewayClient()
    {
        if (null == gatewayClient) {
            logger.log(Level.INFO, "Creating Helios API Gateway Client.");
            d.a.n.a.b_2 builder = new d.a.n.a.b_2();
            builder.a(apiKey);
            gatewayClient = builder.a(ApiClient.class);
        }

        return gatewayClient;
    }

    String getSessionId()
    {
        return sessionId;
    }

    String getUserId()
    {
        return userId;
    }

    void initialize(Context appContext) {
        logger.log(Level.INFO, "Initializing API Gateway.");
        EventCache.setContext(appContext);
    }

    void flushEvents() {
        if (0 != initCache()) {
            return;
        }
        EventCache.requestFlush();
    }

    String getDeviceId() {
        return deviceId;
    }

    void setDeviceId(String deviceId) {
        // The stored value, with null turned into an empty string, is also given to EventCache as
        // its application id.
        this.deviceId = (null == deviceId) ? "" : deviceId;
        EventCache.setApplicationId(this.deviceId);
    }

    void generateSessionId()
    {
        // Each call makes a new random id; HeliosTracker.createEvent calls this only while the id
        // is still empty.
        this.sessionId = UUID.randomUUID().toString();
        if (null == this.sessionId) {
            this.sessionId = "";
        }
    }

    void recordEvent(HeliosEvent event) {
        if (null == event) {
            logger.log(Level.SEVERE, "Error: Trying to process null event.");
            return;
        }

        // While the cache is not ready the event is dropped, and initCache logs the failing code.
        if (0 != initCache()) {
            return;
        }
        EventCache.enqueueEvent(event);
    }
}
