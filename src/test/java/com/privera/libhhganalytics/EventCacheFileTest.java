/*
 * Checks that events cached on disk outlive a failed send and go out once the gateway is online.
 * Two events are written to the cache file before the tracker starts. A new event sent while the
 * gateway is offline is appended after them, and the later flush sends all three in one ledger and
 * deletes the file.
 */
package com.privera.libhhganalytics;

import analytics.gateway.client.GatewayClient;
import analytics.gateway.client.model.Event;
import analytics.gateway.client.model.EventData;
import analytics.gateway.client.model.EventLedger;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.privera.libhhganalytics.CacheFiles.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EventCacheFileTest {
    @Test
    public void cachedEventsSurviveOfflineAndAreSentWhenOnline() throws Exception {
        // A cache file left by an earlier run, written before the cache first starts.
        EventLedger old = new EventLedger();
        // Each event carries only an id and a current timestamp.
        old.setEvents(new java.util.ArrayList<>());
        for (String id : new String[] {"old-1", "old-2"}) {
            EventData d = new EventData();
            d.setEventId(id);
            d.setTimestamp(java.math.BigDecimal.valueOf(System.currentTimeMillis()));
            Event e = new Event();
            e.setData(d);
            old.getEvents().add(e);
        }
        write(CACHE, old);

        HeliosTracker tracker = new HeliosTracker("app", "key", RuntimeEnvironment.getApplication());
        GatewayClient.setOffline("no network");
        HeliosEvent e = tracker.trackEvent("shop", "open");
        e.send();
        // The tracker counts the failed HTTP attempt in iWarningHttpFailed; waiting on it ensures
        // the cache file has been written.
        await(() -> user("iWarningHttpFailed") == 1);
        // The old events keep their order and the new one is appended after them.
        assertEquals(List.of("old-1", "old-2", id(e)), cached());
        assertTrue(GatewayClient.ledgers.isEmpty());

        GatewayClient.setOffline(null);
        // After coming back online, the flush sends the whole cache and the success count reaches
        // 1.
        tracker.flushEvents();
        await(() -> user("iTransactionSuccessCount") == 1);
        assertEquals(List.of("old-1", "old-2", id(e)), ids(GatewayClient.ledgers.get(0)));
        assertFalse(file(CACHE).exists());
    }
}
