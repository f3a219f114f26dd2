/*
 * Runs HeliosTracker against the gateway client and checks what it received by reading the
 * client's static ledgers, flattened to JSON in arrival order. The ledgers keep growing across
 * tests, so mark() records their size before each test. await() then matches only events past that
 * mark, polling every 50 ms and failing if any event id ever appears twice. The tests cover
 * session events, parameter payloads, flush thresholds and user-session events.
 */
package com.privera.libhhganalytics;

import static org.junit.Assert.assertEquals;

import analytics.gateway.client.GatewayClient;
import analytics.gateway.client.model.Event;
import analytics.gateway.client.model.EventLedger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeliosTrackerTest {

    /** Every event the gateway took, in order, as JSON. */
    private static List<JsonObject> sent() {
        // A new list is built on every call, so callers see every ledger taken so far, oldest
        // first.
        List<JsonObject> all = new ArrayList<>();
        for (EventLedger ledger : GatewayClient.ledgers) {
            for (Event e : ledger.getEvents()) {
                all.add(new Gson().toJsonTree(e).getAsJsonObject());
            }
        }
        return all;
    }

    private static String data(JsonObject e, String field) {
        return e.getAsJsonObject("data").get(field).getAsString();
    }

    /** Events the gateway took before this test (each test waits for its own last one). */
    private static int before;

    @Before
    public void mark() {
        // Recorded before each test, so await() ignores events a previous test's tracker flushed.
        before = sent().size();
    }

    /** Waits up to 10 s for the gateway to take an event of this tag; no event id is taken twice. */
    private static JsonObject await(String tag) throws InterruptedException {
        // The sleep sits in the update clause, so the first scan runs at once: 200 scans, 50 ms
        // apart, make the 10 s limit.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            List<String> ids = new ArrayList<>();
            JsonObject found = null;
            for (JsonObject e : sent()) {
                ids.add(data(e, "eventId"));
                // After the add, ids.size() is the event's index plus one, so "> before" admits
                // only this test's events. With before = 4, the fifth event (size 5) is the first
                // that can match; a later match with the same tag replaces an earlier one.
                found = ids.size() > before && tag.equals(data(e, "eventTag")) ? e : found;
            }
            // The check covers the whole history, so a resend from any test fails here.
            assertEquals("an event sent twice", ids.size(), new HashSet<>(ids).size());
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("the gateway never took " + tag);
    }

    private static String params(JsonObject e) {
        return e.getAsJsonObject("data").getAsJsonObject("params").toString();
    }

    private static HeliosTracker tracker() {
        return new HeliosTracker("app-1", "key-1", RuntimeEnvironment.getApplication());
    }

    @Test
    public void sessionAndTrackedEventsReachTheGatewayWithTheirContent() throws Exception {
        HeliosTracker tracker = tracker();
        tracker.startSession();
        // startSession's launch event arrives under the "_Session" group.
        assertEquals("_Session", data(await("_gameLaunch"), "eventGroup"));

        tracker.trackEvent("_boss", "fight").addIntParameter("hp", 7).addStringParameter("arena", "pit")
                .addItem("sword", "weapon", 1, 3).addRevenueItem("gems", 2.5, "USD").send();
        JsonObject fight = await("fight");
        // The tracked group "_boss" reaches the gateway with a "_custom" prefix.
        assertEquals("_custom_boss", data(fight, "eventGroup"));
        assertEquals("app-1", data(fight, "deviceId"));
        // Each parameter kind sits under its own key, in the order intParameters,
        // stringParameters, items, revenueItems.
        assertEquals("{\"intParameters\":{\"hp\":7},\"stringParameters\":{\"arena\":\"pit\"},"
                + "\"items\":[{\"name\":\"sword\",\"type\":\"weapon\",\"amount\":1,\"balance\":3}],"
                + "\"revenueItems\":[{\"productId\":\"gems\",\"price\":2.5,\"currency\":\"USD\"}]}", params(fight));

        tracker.trackPurchaseIap("gems_100", 99).send();
        // The purchase amount goes in as an int parameter named _revenue_amount, and its product
        // id is matched as the event tag.
        assertEquals("{\"intParameters\":{\"_revenue_amount\":99}}", params(await("gems_100")));

        tracker.closeSession(true);
        assertEquals("_Session", data(await("_gameClose"), "eventGroup"));
    }

    @Test
    public void startAndCloseSessionFlushWhatTheThresholdHolds() throws Exception {
        HeliosTracker tracker = tracker();
        // Three distinct events are needed for a flush; two quick ones never make it.
        tracker.configureObjects(new int[]{3});
        try {
            tracker.trackEvent("quest", "begin").send();
            tracker.startSession();
            await("begin");
            tracker.trackEvent("quest", "end").send();
            tracker.closeSession(true);
            await("end");
        } finally {
            // Runs even if an await fails, so the tracker is not left at threshold 3.
            tracker.configureObjects(new int[]{30});
        }
    }

    @Test
    public void usersOpenAndCloseUserSessionsAndLaterEventsCarryTheUser() throws Exception {
        HeliosTracker tracker = tracker();
        // A Kochava network id is reported as kochavaId in the userProfile of the user's later
        // events.
        tracker.createUser("ann").addNetworkId("Kochava", "k-1").register();
        tracker.trackEvent("shop", "open").send();
        JsonObject open = await("open");
        assertEquals("ann", data(open, "userId"));
        assertEquals("7e0d7f8a5d96c24ffcc840f31bce72b2", open.get("hash").getAsString());
        assertEquals("{\"userProfile\":{\"kochavaId\":\"k-1\"}}", params(open));

        // An unknown network does not attribute bob; registering him again with one does.
        tracker.createUser("bob").addNetworkId("Twitter", "t-1").register();
        // Registering bob a second time, with Google, gives his later events googleId.
        tracker.createUser("bob").addNetworkId("Google", "g-1").register();
        tracker.trackEvent("shop", "close").send();
        JsonObject close = await("close");
        assertEquals("9f9d51bc70ef21ca5c14f307980a29d8", close.get("hash").getAsString());
        assertEquals("{\"userProfile\":{\"googleId\":\"g-1\"}}", params(close));

        List<String> sessions = new ArrayList<>();
        for (JsonObject e : sent()) {
            if ("_UserSession".equals(data(e, "eventGroup"))) {
                sessions.add(data(e, "eventTag") + " " + data(e, "userId"));
            }
        }
        // Scans everything sent, not only this test's events. Switching from ann to bob ends ann's
        // user session before bob's starts.
        assertEquals("[_start ann, _update ann, _end ann, _start bob, _update bob]", sessions.toString());

        tracker.setUser(null); // no user: later events carry none
        tracker.trackEvent("shop", "leave").send();
        // With no user set, userId arrives as an empty string rather than missing.
        assertEquals("", data(await("leave"), "userId"));
    }
}
