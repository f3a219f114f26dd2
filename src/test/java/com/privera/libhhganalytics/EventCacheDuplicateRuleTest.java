package com.privera.libhhganalytics;

import analytics.gateway.client.GatewayClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.privera.libhhganalytics.CacheFiles.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EventCacheDuplicateRuleTest {
    @Test
    public void nearDuplicatesCountOnceThenDiskAccessOffSendsEveryEvent() throws Exception {
        HeliosTracker t = new HeliosTracker("app", "key", RuntimeEnvironment.getApplication());
        // Threshold 3, kept whatever the number of days used.
        t.configureObjects(new int[] {3}); // 3 or less stays, however few days used
        long t0 = System.currentTimeMillis();
        // Less than 1 s after the first of a run is the same event: 0, 999 | 1000, 1999 | 2000.
        long[] times = {0, 999, 1000, 1999};
        for (int i = 0; i < times.length; i++) {
            at(t, t0 + times[i]).send();
            int n = i + 1;
            // Copied to an effectively final local so the lambda may use it.
            await(() -> user("iPendingEventsTotal") == n);
        }
        // Four events but only two distinct, below 3: nothing is sent.
        assertTrue(GatewayClient.ledgers.isEmpty());
        at(t, t0 + 2000).send();
        await(() -> GatewayClient.ledgers.size() == 1);
        // The third distinct event sends all five events in one ledger.
        assertEquals(5, GatewayClient.ledgers.get(0).getEvents().size());

        // At most ten near-duplicates count once: 12 events 1 ms apart are 2 distinct, 13 are 3.
        long t1 = t0 + 10000;
        // The first ten count as one distinct event, the 11th and 12th as a second.
        for (int i = 0; i < 12; i++) at(t, t1 + i).send();
        await(() -> user("iPendingEventsTotal") == 12);
        assertEquals(1, GatewayClient.ledgers.size());
        at(t, t1 + 12).send();
        await(() -> GatewayClient.ledgers.size() == 2);
        assertEquals(13, GatewayClient.ledgers.get(1).getEvents().size());

        // Without disk access every event is sent and the user data file is left alone.
        await(() -> user("iTransactionSuccessCount") == 2);
        t.configureObjects(new int[] {-1, -1, -1, -1, -1, 0});
        at(t, t1 + 20000).send();
        await(() -> GatewayClient.ledgers.size() == 3);
        // Each send now goes out in its own ledger.
        at(t, t1 + 20001).send();
        await(() -> GatewayClient.ledgers.size() == 4);
        assertEquals(2, user("iTransactionSuccessCount"));
    }
}
