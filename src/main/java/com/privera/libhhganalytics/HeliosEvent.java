/*
 * Builds an analytics event whose EventData copies the device, user and session ids from
 * AnalyticsSession at construction time, stamps the current time in milliseconds and a random
 * event id, and attaches device info and a user profile when they are given. The hash field is the
 * hex MD5 of the user id. The add methods put int, string, item and revenue entries into the
 * event's params and return the same event, so calls can be chained before send passes it to
 * AnalyticsSession.recordEvent. Building an event calls AnalyticsSession.getInstance, which
 * creates the session and starts the event cache if nothing has done so yet.
 */
package com.privera.libhhganalytics;

import analytics.gateway.client.model.EventData;
import analytics.gateway.client.model.DeviceInfo;
import analytics.gateway.client.model.Event;
import analytics.gateway.client.model.EventParams;
import analytics.gateway.client.model.ItemEntry;
import analytics.gateway.client.model.RevenueItem;
import analytics.gateway.client.model.UserProfile;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

public class HeliosEvent extends Event {

    /**
     * Null strings become empty strings; a null deviceInfo or userProfile is left unset in the
     * params.
     */
    HeliosEvent(String clientVersion, String eventGroup, String eventTag, DeviceInfo deviceInfo, UserProfile userProfile) {
        super();

        if (clientVersion == null) clientVersion = "";
        if (eventGroup == null) eventGroup = "";
        if (eventTag == null) eventTag = "";

        BigDecimal timeStamp = BigDecimal.valueOf(System.currentTimeMillis());
        // These ids are read once, so later changes to the session do not affect an event already
        // built.
        String deviceId = AnalyticsSession.getInstance().getDeviceId();
        String userId  = AnalyticsSession.getInstance().getUserId();
        UUID uuid = UUID.randomUUID();
        String eventId = (null != uuid) ? uuid.toString() : "";
        String sessionId = AnalyticsSession.getInstance().getSessionId();
        // Starts as an empty payload, and none of the add methods write to it.
        Vector<Object> payload = new Vector<Object>();
        EventData eventData = new EventData();
        eventData.setEventName(clientVersion);
        eventData.setTimestamp(timeStamp);
        eventData.setDeviceId(deviceId);
        eventData.setUserId(userId);
        eventData.setSessionId(sessionId);
        eventData.setEventId(eventId);
        eventData.setEventGroup(eventGroup);
        eventData.setEventTag(eventTag);
        eventData.setPayload(payload);
        // A fresh EventParams is always set here, so the add methods can call
        // getData().getParams() without a null check on the params.
        eventData.setParams(new EventParams());
        if (null != deviceInfo) {
            eventData.getParams().setDeviceInfo(deviceInfo);
        }
        if (null != userProfile) {
            eventData.getParams().setUserProfile(userProfile);
        }
        setData(eventData);

        // Set hash.
        String hash = md5(userId);
        setHash(hash);
    }

    private String md5(String s) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The user id is encoded as US-ASCII bytes before hashing.
            messageDigest.update(s.getBytes(Charset.forName("US-ASCII")),0,s.length());
            byte[] digest = messageDigest.digest();
            // The width is digest.length << 1, which is 32 for MD5's 16 bytes, so leading zeros
            // that BigInteger drops are padded back; a digest starting with byte 0x0a prints as
            // "0a..." and not "a...".
            return String.format("%0" + (digest.length << 1) + "x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "d41d8cd98f0b24e980998ecf8427e";
        }
    }

    public HeliosEvent addIntParameter(String name, int value)
    {
        if (name == null) name = "";
        try {
            // The map is created on first use and set back on the params; putting a name that is
            // already present replaces its earlier value.
            Map<String, BigDecimal> map = getData().getParams().getIntParameters();
            if (null == map) {
                map = new HashMap<>();
            }
            map.put(name, BigDecimal.valueOf(value));
            getData().getParams().setIntParameters(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public HeliosEvent addStringParameter(String name, String value)
    {
        if (name == null) name = "";
        // A null value is stored as an empty string, as is a null name.
        if (value == null) value = "";
        try {
            Map<String, String> map = getData().getParams().getStringParameters();
            if (null == map) {
                map = new HashMap<>();
            }
            map.put(name, value);
            getData().getParams().setStringParameters(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void send()
    {
        try {
            // Each call hands the same object to recordEvent again; nothing marks the event as
            // sent.
            AnalyticsSession.getInstance().recordEvent(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call appends a new entry, so the same name added twice gives two entries; amount and
     * balance are stored as given, with no range check.
     */
    public HeliosEvent addItem(String name, String type, int amount, int balance) {

        if (name == null) name = "";
        if (type == null) type = "";
        try {
            List<ItemEntry> entries = getData().getParams().getItems();
            if (null == entries) {
                entries = new ArrayList<>();
            }

            ItemEntry entry = new ItemEntry();
            entry.setName(name);
            entry.setType(type);
            entry.setAmount(amount);
            entry.setBalance(balance);

            entries.add(entry);

            getData().getParams().setItems(entries);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public HeliosEvent addRevenueItem(String id, double amount, String currency) {

        if (id == null) id = "";
        if (currency == null) currency = "";

        try {
            // The list is created on first use and set back on the params, keeping earlier revenue
            // items in order.
            List<RevenueItem> items = getData().getParams().getRevenueItems();
            if (null == items) {
                items = new ArrayList<>();
            }

            RevenueItem item = new RevenueItem();
            item.setProductId(id);
            // valueOf keeps the decimal value of amount as written, so 0.1 is stored as 0.1.
            item.setPrice(BigDecimal.valueOf(amount));
            item.setCurrency(currency);

            items.add(item);

            getData().getParams().setRevenueItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
