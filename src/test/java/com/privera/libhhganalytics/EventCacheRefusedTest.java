/*
 * Checks what happens to a ledger the gateway refuses, using a tracker with an empty application
 * id. The cached event survives five refusals and is dropped on the sixth, along with the cache
 * file. A later tracker whose ledger is taken sends the remaining event and resets the failure
 * counters.
 */
package com.privera.libhhganalytics;

import analytics.gateway.client.GatewayClient;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.privera.libhhganalytics.CacheFiles.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EventCacheRefusedTest {
    @Test
    public void refusedLedgerIsRetriedDroppedAfterSixthAndTakenOneResetsCounters() throws Exception {
        // Without an application id the gateway refuses every ledger.
        HeliosTracker tracker = new HeliosTracker("", "key", RuntimeEnvironment.getApplication());
        HeliosEvent a = tracker.trackEvent("a", "a");
        a.send();
        // One send plus four flushes make five refusals: the event stays cached and nothing is
        // dropped.
        for (int i = 0; i < 4; i++) tracker.flushEvents();
        await(() -> user("iErrorInvalidResponseCount") == 5);
        assertEquals(List.of(id(a)), cached());
        assertEquals(0, user("iRecordsDropped"));

        // The sixth refusal drops the record and deletes the cache file.
        tracker.flushEvents();
        await(() -> user("iErrorInvalidResponseCount") == 6);
        assertEquals(1, user("iRecordsDropped"));
        assertFalse(file(CACHE).exists());

        HeliosEvent b = tracker.trackEvent("b", "b");
        b.send();
        tracker.flushEvents();
        // A new event after the drop starts with iFailedEventRetries at 0 and one pending failed
        // event.
        await(() -> user("iFailedEventRetries") == 0);
        assertEquals(1, user("iPendingEventsFailed"));

        // A tracker with an application id flushes the cached event. After the success,
        // iFailedEventRetries becomes -1, the pending count 0, and the cache file is gone.
        new HeliosTracker("app", "key", RuntimeEnvironment.getApplication()).flushEvents();
        await(() -> user("iTransactionSuccessCount") == 1);
        assertEquals(List.of(id(b)), ids(GatewayClient.ledgers.get(0)));
        assertEquals(1, GatewayClient.ledgers.size());
        assertEquals(-1, user("iFailedEventRetries"));
        assertEquals(0, user("iPendingEventsFailed"));
        assertFalse(file(CACHE).exists());
    }
}
