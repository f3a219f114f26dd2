/*
 * Extends the profile with a user id and a flag that records whether any network id has been
 * added. addNetworkId fills one of four profile fields by exact network name and sets the flag.
 * register passes the user to HeliosTracker.setUser, which sends the session events. buildProfile
 * copies the four ids into a new UserProfile each time the tracker builds an event.
 */
package com.privera.libhhganalytics;

import analytics.gateway.client.model.UserProfile;

public class HeliosUser extends UserProfile {
    private String userId;
    private boolean attributed = false;

    private HeliosTracker tracker;

    HeliosUser(String userId, HeliosTracker tracker)
    {
        this.userId = userId;
        this.tracker = tracker;
    }
    /**
     * The name match is exact and case sensitive; an unknown or null network name changes nothing
     * and leaves the attributed flag as it was.
     */
    public HeliosUser addNetworkId(String networkName, String networkId) {
        try {
            if (null == networkId) {
                networkId = "";
            }

            if ("Kochava".equals(networkName)) {
                setKochavaId(networkId);
                attributed = true;
            } else if ("Google".equals(networkName)) {
                setGoogleId(networkId);
                attributed = true;
            } else if ("Facebook".equals(networkName)) {
                setFacebookId(networkId);
                attributed = true;
            } else if ("e-mail".equals(networkName)) {
                setEmail(networkId);
                attributed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    UserProfile buildProfile()
    {
        // A new profile is made on each call, so later addNetworkId calls do not change profiles
        // already attached to built events.
        UserProfile userProfile = new UserProfile();
        userProfile.setKochavaId(getKochavaId());
        userProfile.setGoogleId(getGoogleId());
        userProfile.setFacebookId(getFacebookId());
        userProfile.setEmail(getEmail());
        return userProfile;
    }

    public String getUserId() {
        // A null id is replaced by an empty string and stored, so setUser's comparisons and checks
        // never see null.
        if (null == userId) {
            userId = "";
        }
        return userId;
    }

    boolean isAttributed() {
        return attributed;
    }

    public void register() {

        try {
            tracker.setUser(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
