/*
 * Public entry point: the constructor stores the API key and device id on the AnalyticsSession
 * object and gives it the Android context. Every tracking method goes through createEvent, which
 * creates the session id if none exists yet, attaches the device info from configureDevice and the
 * profile of the registered user, and returns a HeliosEvent for the caller to fill and send.
 * startSession, closeSession and setUser build and send their fixed session events themselves.
 * Caller-supplied names pass through prefixCustomName, so names that start with an underscore
 * cannot mix with the built-in underscore names.
 */
package com.privera.libhhganalytics;

import android.content.Context;

import analytics.gateway.client.model.DeviceInfo;
import analytics.gateway.client.model.UserProfile;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HeliosTracker {
    private final static Logger logger = Logger.getLogger(HeliosTracker.class.getName());

    /**
     * Null until configureDevice is called; until then events carry no device info.
     */
    private DeviceInfo deviceInfo;
    /**
     * Set only by setUser, which HeliosUser.register calls.
     */
    private HeliosUser currentUser;

    public HeliosTracker(String deviceId, String apiKey, Context appContext) {

        logger.log(Level.INFO, "Creating Helios API.");
        // The key is set before getInstance, so if this call creates the session the gateway
        // client is built with this key.
        AnalyticsSession.setApiKey(apiKey);
        AnalyticsSession session = AnalyticsSession.getInstance();
        session.setDeviceId(deviceId);
        // With a null context EventCache.setContext is never called here.
        if (null != appContext) {
            session.initialize(appContext);
        }
    }

    /**
     * A name longer than one character that starts with "_" gets "_custom" in front, so "_level"
     * becomes "_custom_level"; a lone "_" and names without a leading underscore pass through
     * unchanged, and null becomes an empty string.
     */
    private static String prefixCustomName(String name) {

        if (null == name) {
            return "";
        }

        if (1 < name.length() && "_".equals(name.substring(0, 1))) {
            return "_custom" + name;
        } else {
            return name;
        }
    }

    public void configureObjects(int[] intConfigs)
    {
        logger.log(Level.INFO, "Configuring Helios Objects.");
        AnalyticsSession.configureObjects(intConfigs);
    }

    public HeliosEvent trackEvent(String eventGroup, String eventTag)
    {
        // Both the group and the tag are prefixed, unlike the other track methods, which use a
        // fixed group.
        return createEvent(prefixCustomName(eventGroup), prefixCustomName(eventTag));
    }

    public void startSession()
    {
        try {
            // Pending events are flushed first; the launch event is then enqueued and waits for a
            // later flush.
            this.flushEvents();
            HeliosEvent event = this.createEvent("_Session", "_gameLaunch");
            if (null != event) {
                event.send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HeliosEvent trackMissionStart(String name) {
        return createEvent("_MissionStart", prefixCustomName(name));
    }

    public HeliosUser createUser(String userId) {
         return new HeliosUser(userId, this);
    }

    public HeliosEvent trackPurchase(String itemId) {
        try {
            if (null == itemId) { itemId = ""; }
            return createEvent("_Purchase", prefixCustomName(itemId));
        } catch (Exception e) {
            e.printStackTrace();
            // If building the prefixed event throws, the event is built again with the raw name;
            // the other track methods use the same fallback.
            return createEvent("_Purchase", itemId);
        }
    }

    public HeliosEvent trackTutorialComplete(String data) {
        return createEvent("_TutorialComplete", prefixCustomName(data));
    }

    public HeliosEvent trackUiView(String viewName) {
        try {
            return createEvent("_UiView", prefixCustomName(viewName));
        } catch (Exception e) {
            e.printStackTrace();
            return createEvent("_UiView", viewName);
        }
    }

    public void configureDevice(String deviceModel,
                                String osVersion,
                                String platform,
                                String manufacturer,
                                String locale,
                                boolean tabletDevice)
    {
        logger.log(Level.INFO, "Configuring Helios Device.");

        // The same DeviceInfo object is reused across calls, so each call overwrites the earlier
        // fields, storing null as an empty string.
        if (null == deviceInfo) {
            deviceInfo = new DeviceInfo();
        }

        if (null == deviceModel) {
            deviceInfo.setDeviceModel("");
        } else {
            deviceInfo.setDeviceModel(deviceModel);
        }

        if (null == osVersion) {
            deviceInfo.setOsVersion("");
        } else {
            deviceInfo.setOsVersion(osVersion);
        }

        if (null == platform) {
            deviceInfo.setPlatform("");
        } else {
            deviceInfo.setPlatform(platform);
        }

        if (null == manufacturer) {
            deviceInfo.setManufacturer("");
        } else {
            deviceInfo.setManufacturer(manufacturer);
        }

        if (null == locale) {
            deviceInfo.setLocale("");
        } else {
            deviceInfo.setLocale(locale);
        }
    }

    public HeliosEvent trackTapjoyReward(String rewardTag, int rewardAmount) {
        try {
            HeliosEvent event = createEvent("_TapjoyReward", prefixCustomName(rewardTag));
            if (null != event) {
                // The reward amount is stored as the int parameter "_revenue_amount", the same key
                // the in-app purchase price uses.
                event.addIntParameter("_revenue_amount", rewardAmount);
            }
            return  event;
        } catch (Exception e) {
            e.printStackTrace();
            return createEvent("_TapjoyReward", rewardTag);
        }
    }

    public void endSession()
    {
        // Same as closeSession without the wait after the flush.
        closeSession(false);
    }

    public HeliosEvent trackFtueStep(String step) {
        return createEvent("_FtueStep", prefixCustomName(step));
    }

    public HeliosEvent trackMissionEnd(String data) {
        return createEvent("_MissionEnd", prefixCustomName(data));
    }

    public HeliosEvent trackPurchaseIap(String itemId, int price) {
        try {
            HeliosEvent event = createEvent("_PurchaseIap", prefixCustomName(itemId));
            if (null != event) {
                // The price is kept as an int.
                event.addIntParameter("_revenue_amount", price);
            }
            return event;
        } catch (Exception e) {
            e.printStackTrace();
            return createEvent("_PurchaseIap", itemId);
        }
    }

    public HeliosEvent trackSupersonicReward(String rewardTag, int rewardAmount) {
        try {
            HeliosEvent event = createEvent(
                    "_SupersonicReward", prefixCustomName(rewardTag));
            if (null != event) {
                event.addIntParameter("_revenue_amount", rewardAmount);
            }
            return  event;
        } catch (Exception e) {
            e.printStackTrace();
            return createEvent("_SupersonicReward", rewardTag);
        }
    }

    private static void waitBriefly() {

        // Sleep for about 500 ms in total, at most 10 tries.
        int attempts = 10;
        // The wait ends at a fixed deadline 500 ms after entry, so if a sleep is interrupted after
        // 200 ms the next one lasts about 300 ms; the attempt count stops the loop after ten
        // interrupted sleeps.
        long millis = System.currentTimeMillis();
        long timeToWait = 500;
        long when = millis + timeToWait;

        while (millis < when && attempts > 0) {
            try {
                Thread.sleep(when - millis);
            } catch (InterruptedException ie) {
                logger.log(Level.INFO, "Warning: Sleep interrupted.");
            }

            millis = System.currentTimeMillis();
            --attempts;
        }
    }

    private HeliosEvent createEvent(String eventGroup, String eventTag)
    {
        try {
            // Ensure we have a session id.
            AnalyticsSession session = AnalyticsSession.getInstance();
            // The session id is made on the first event and then kept, so all events in the
            // process share it.
            if ("".equals(session.getSessionId())) {
                session.generateSessionId();
            }

            UserProfile userProfile = null;
            if (null != this.currentUser) {
                // A fresh profile is built for each event from the user's current network ids.
                userProfile = currentUser.buildProfile();
            }

            return new HeliosEvent("2.0.0", eventGroup, eventTag, this.deviceInfo, userProfile);
        } catch (Exception e) {
            // On failure an event is built with empty group and tag and no device info or profile;
            // null is returned only if that also throws.
            e.printStackTrace();
            try {
                return new HeliosEvent("2.0.0", "", "", null, null);
            } catch (Exception f) {
                f.printStackTrace();
            }
        }
        return null;
    }

    public HeliosEvent trackUiClick(String name, String buttonName) {
        try {
            HeliosEvent event = createEvent("_UiClick", prefixCustomName(name));
            // If createEvent returned null, the NullPointerException here is caught and
            // createEvent is called again with the raw name.
            event.addStringParameter("_button_name", buttonName);
            return event;
        } catch (Exception e) {
            e.printStackTrace();
            return createEvent("_UiClick", name);
        }
    }

    public void flushEvents()
    {
        try {
            AnalyticsSession.getInstance().flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeSession(boolean immediate)
    {
        try {
            // The close event is sent before the flush is requested.
            HeliosEvent event = createEvent("_Session", "_gameClose");
            if (null != event) {
                event.send();
            }
            flushEvents();
            if (immediate) {
                // With immediate set, the caller is held for about 500 ms after the flush request.
                waitBriefly();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HeliosEvent trackUserLevel(int newLevel, int previousLevel) {
        try {
            HeliosEvent event = createEvent("_Progression", "_user");
            event.addIntParameter("_new_level", newLevel);
            // -1 means there is no previous level, so the parameter is left out.
            if (-1 != previousLevel) {
                event.addIntParameter("_previous_level", previousLevel);
            }
            return event;
        } catch (Exception e) {
            e.printStackTrace();
            return createEvent("_Progression", "_user");
        }
    }

    public HeliosEvent trackCampaignLevel(String name, int newLevel) {
        try {
            HeliosEvent event = createEvent("_Progression", "_campaign");
            event.addStringParameter("_progression_name", name);
            event.addIntParameter("_new_level", newLevel);

            return event;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After either catch, a campaign event without parameters is returned.
        return createEvent("_Progression", "_campaign");
    }

    public HeliosEvent trackAdvertisement(String adEvent, String adType) {
        try {
            HeliosEvent event = createEvent("_Advertisement", prefixCustomName(adEvent));
            event.addStringParameter("_ad_name", adType);
            return event;
         } catch (Exception e) {
            e.printStackTrace();
            return createEvent("_Advertisement", adEvent);
        }
    }

    public HeliosEvent trackProgression(
            String progression, String name, int current, int total, int change) {
        try {
            HeliosEvent event = createEvent("_Progression", prefixCustomName(progression));
            // Parameters: "_target" is the name, "_curr" the current value, "_delta" the change,
            // "_max" the total.
            event.addStringParameter("_target", name);
            event.addIntParameter("_curr", current);
            event.addIntParameter("_delta", change);
            event.addIntParameter("_max", total);
            return event;
        } catch (Exception e) {
            e.printStackTrace();
            return createEvent("_Progression", progression);
        }
    }

    public HeliosEvent trackCollectEarnings(String value) {
        try {
            return createEvent("_CollectEarnings", prefixCustomName(value));
        } catch (Exception e) {
            e.printStackTrace();
            return createEvent("_CollectEarnings", value);
        }
    }

    /**
     * Order matters: the end event is built while the old user and the old session user id are
     * still set, so it carries the previous user's ids and profile; only then are currentUser and
     * the session user id replaced, so the start event carries the new ones. Registering a user
     * with the same id sends no end or start event, and passing null ends the previous user and
     * clears the session user id.
     */
    void setUser(HeliosUser user)
    {
        try {
            // Set new user, inform user session starts and ends.

            boolean sameUser = ((null != user) &&
                    (null != currentUser) &&
                    (user.getUserId().equals(currentUser.getUserId())));

            // Previous user?
            if (null != currentUser) {
                // Close previous session.
                if (!sameUser) {
                    // A previous user with an empty id gets no end event.
                    if (!"".equals(currentUser.getUserId())) {
                        HeliosEvent event = createEvent("_UserSession", "_end");
                        if (null != event) {
                            event.send();
                        }
                    }
                }
                currentUser = null;
            }

            // Set session user.
            currentUser = user;
            // A null user clears the session's user id.
            AnalyticsSession.getInstance().setUserId(null != currentUser ? currentUser.getUserId() : null);

            // New user?
            if (null != currentUser) {
                if (!sameUser) {
                    // A user with an empty id gets no start event.
                    if (!"".equals(currentUser.getUserId())) {
                        HeliosEvent event = createEvent("_UserSession", "_start");
                        if (null != event) {
                            event.send();
                        }
                    }
                }
                // The update event is sent on every setUser call for an attributed user, even when
                // the same user is registered again.
                if (currentUser.isAttributed()) {
                    // Inform of user attribution.
                    HeliosEvent event = createEvent("_UserSession", "_update");
                    if (null != event) {
                        event.send();
                    }
                }
            }
         } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
