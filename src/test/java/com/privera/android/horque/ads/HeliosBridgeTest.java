/*
 * Checks that HELIOS_* engine messages posted to the game activity come out as gateway events,
 * read back as JSON trees from the gateway client's static ledgers. Each test posts messages, then
 * calls await. await idles the main looper and rescans the ledgers until an event with the wanted
 * data.eventTag appears. The advertising id is installed before the activity is built, and
 * teardown takes the activity through pause, stop and destroy.
 */
package com.privera.android.horque.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import analytics.gateway.client.GatewayClient;
import analytics.gateway.client.model.Event;
import analytics.gateway.client.model.EventLedger;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.privera.android.horque.HorqueActivity;

import horque.engine.ShadowNativeBindings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeliosBridgeTest {
    private ActivityController<HorqueActivity> game;

    @Before
    public void start() {
        // Set before setup(), because the launch event checked in the first test must carry this
        // id.
        AdvertisingIdService.install(RuntimeEnvironment.getApplication()).advertisingId = "ad-42";
        game = Robolectric.buildActivity(HorqueActivity.class).setup();
    }

    @After
    public void stop() {
        // Calls run in lifecycle order, so the bridges see the same shutdown as on a device.
        game.pause().stop().destroy();
    }

    /** The events of this tag the gateway took, as JSON. */
    private static List<JsonObject> sent(String tag) {
        // Every ledger is scanned on every call, so events found by earlier calls are found again;
        // later awaits for "_start" or "_update" can return at once.
        List<JsonObject> found = new ArrayList<>();
        for (EventLedger ledger : GatewayClient.ledgers) {
            for (Event e : ledger.getEvents()) {
                // Gson turns each Event into a tree, so fields can be read by their JSON names.
                JsonObject json = new Gson().toJsonTree(e).getAsJsonObject();
                if (tag.equals(data(json, "eventTag"))) {
                    found.add(json);
                }
            }
        }
        return found;
    }

    private static String data(JsonObject e, String field) {
        // If "data" or the field is missing this throws a NullPointerException rather than
        // returning null, so sent() would fail on any event without an eventTag.
        return e.getAsJsonObject("data").get(field).getAsString();
    }

    private static String params(JsonObject e) {
        // Returns the params object as compact JSON; the tests match substrings of it, so they
        // depend on the order in which the keys are serialized.
        return e.getAsJsonObject("data").getAsJsonObject("params").toString();
    }

    /** Runs the main looper until the gateway has taken an event of this tag (at most 10 s). */
    private static JsonObject await(String tag) throws InterruptedException {
        // 200 rounds with a 50 ms sleep in the update clause make about 10 s; the first check runs
        // without waiting.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            // Running the looper's queued tasks lets posted messages be handled between the ledger
            // scans.
            shadowOf(Looper.getMainLooper()).idle();
            List<JsonObject> found = sent(tag);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        throw new AssertionError("the gateway never took " + tag);
    }

    @Test
    public void gameMessagesReachTheGatewayAsHeliosEvents() throws Exception {
        HorqueActivity.postMessage("HELIOS_GAME_LAUNCH", 0);
        JsonObject launch = await("_gameLaunch");
        assertEquals("horque-android", data(launch, "deviceId"));
        // HeliosTaskRunner hands the advertising id over as the device's locale.
        assertEquals("ad-42", launch.getAsJsonObject("data").getAsJsonObject("params")
                .getAsJsonObject("deviceInfo").get("locale").getAsString());

        // The purchase is built under event id 1 and sent by the record message with the same id;
        // the product id "gems_100" becomes its tag, and the price 99 becomes _revenue_amount.
        HorqueActivity.postMessage("HELIOS_PURCHASE_IAP", 0, 1, "gems_100", 99);
        HorqueActivity.postMessage("HELIOS_RECORD_EVENT", 0, 1);
        JsonObject iap = await("gems_100");
        assertEquals("_PurchaseIap", data(iap, "eventGroup"));
        assertTrue(params(iap).contains("\"intParameters\":{\"_revenue_amount\":99}"));

        // Event 2 is created with group "_boss" and tag "won", gains parameters, an item and a
        // revenue item, and is sent by the record message. Its group comes back as "_custom_boss".
        HorqueActivity.postMessage("HELIOS_NEW_EVENT", 0, 2, "_boss", "won");
        HorqueActivity.postMessage("HELIOS_ADD_EVENT_INT_PARAMETER", 0, 2, "hp", 7);
        HorqueActivity.postMessage("HELIOS_ADD_EVENT_STRING_PARAMETER", 0, 2, "arena", "pit");
        HorqueActivity.postMessage("HELIOS_ADD_EVENT_TRANSACTION", 0, 2, "sword", "weapon", 5, 1);
        HorqueActivity.postMessage("HELIOS_ADD_EVENT_PURCHASE", 0, 2, "gems", 2.5, "USD");
        HorqueActivity.postMessage("HELIOS_RECORD_EVENT", 0, 2);
        JsonObject won = await("won");
        assertEquals("_custom_boss", data(won, "eventGroup"));
        // A single substring check, so it also fixes the order: int params, string params, items,
        // then revenue items.
        assertTrue(params(won).contains("\"intParameters\":{\"hp\":7},\"stringParameters\":{\"arena\":\"pit\"},"
                + "\"items\":[{\"name\":\"sword\",\"type\":\"weapon\",\"amount\":5,\"balance\":1}],"
                + "\"revenueItems\":[{\"productId\":\"gems\",\"price\":2.5,\"currency\":\"USD\"}]"));

        HorqueActivity.postMessage("HELIOS_SET_USER_ID", 0, "p1");
        HorqueActivity.postMessage("HELIOS_SET_KOCHAVA_ID", 0, "k1");
        HorqueActivity.postMessage("HELIOS_GAME_CLOSE", 0);
        JsonObject close = await("_gameClose");
        assertEquals("p1", data(await("_start"), "userId"));
        assertTrue(params(await("_update")).contains("\"userProfile\":{\"kochavaId\":\"k1\"}"));
        assertEquals("p1", data(close, "userId"));
        // The close event's hash is compared with a fixed string, so any change to what goes into
        // it fails this line.
        assertEquals("ec6ef230f1828039ee794566b9c58adc", close.get("hash").getAsString());
        assertTrue(params(close).contains("\"userProfile\":{\"kochavaId\":\"k1\"}"));
    }

    @Test
    public void strayMessagesAreDroppedOrLeftForOtherModules() throws Exception {
        // A parameter for id 9 sent before NEW_EVENT creates that id is not carried into the
        // event.
        HorqueActivity.postMessage("HELIOS_ADD_EVENT_INT_PARAMETER", 0, 9, "early", 1);
        HorqueActivity.postMessage("HELIOS_NEW_EVENT", 0, 9, "level", "cleared");
        HorqueActivity.postMessage("HELIOS_RECORD_EVENT", 0, 9);
        assertFalse(params(await("cleared")).contains("early"));

        // Recording id 9 again after it was sent adds no event. The later "marker" event is
        // awaited so that the count below runs after this message has been handled.
        HorqueActivity.postMessage("HELIOS_RECORD_EVENT", 0, 9);
        HorqueActivity.postMessage("HELIOS_FTUE_STEP", 0, 8, "marker");
        HorqueActivity.postMessage("HELIOS_RECORD_EVENT", 0, 8);
        await("marker");
        assertEquals(1, sent("cleared").size());

        // Tapjoy, attached after Helios, still gets its question.
        HorqueActivity.postMessage("IS_TAPJOY_VIDEO_AD_AVAILABLE", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The results list holds just the one answer to the Tapjoy question, false.
        assertEquals("[false]", ShadowNativeBindings.results.toString());
    }
}
