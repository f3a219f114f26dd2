/*
 * Five events are tracked and sent while the gateway is offline, under a cache cap of three. The
 * test then checks that the two oldest were counted as dropped and that the three newest remain
 * cached, in order.
 */
package com.privera.libhhganalytics;

import analytics.gateway.client.GatewayClient;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.privera.libhhganalytics.CacheFiles.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EventCacheSizeCapTest {
    @Test
    public void configuredSizeCapDropsOldestUnsentEvents() throws Exception {
        HeliosTracker t = new HeliosTracker("app", "key", RuntimeEnvironment.getApplication());
        // Only the third entry is given a value; the test relies on it as the cap of three cached
        // events.
        t.configureObjects(new int[] {-1, -1, 3});
        GatewayClient.setOffline("no network");
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            HeliosEvent e = t.trackEvent("g", "t");
            sent.add(id(e));
            e.send();
        }
        // Five sends against a cap of three leave 5 - 3 = 2 drops, so the count settling at 2
        // marks the cache as done trimming.
        await(() -> user("iRecordsDropped") == 2);
        // subList(2, 5) holds the ids of the third to fifth events, so the first two ids must be
        // the ones removed.
        assertEquals(sent.subList(2, 5), cached());
    }
}
