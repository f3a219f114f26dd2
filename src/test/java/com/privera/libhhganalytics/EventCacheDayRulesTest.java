package com.privera.libhhganalytics;

import analytics.gateway.client.GatewayClient;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.privera.libhhganalytics.CacheFiles.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EventCacheDayRulesTest {
    /**
     * DAY is 00:00 UTC of day 20000 since the epoch: 20000 × 86,400,000 ms.
     */
    static final long DAY = 20000L * 86400000, HOUR = 3600000;

    @Test
    public void earlyMorningNewDayAndThresholdRules() throws Exception {
        // Used on 10 days so far, the last one DAY.
        write("HeliosCacheUserData.json", Map.of("iDaysUsed", 10, "iLastDayUsed", 20000, "iLastEvent", 0));
        HeliosTracker t = new HeliosTracker("app", "key", RuntimeEnvironment.getApplication());
        // A threshold of 4 distinct events.
        t.configureObjects(new int[] {4});

        // Up to 10 days used, a threshold above 3 drops to 1.
        at(t, DAY + 12 * HOUR).send();
        // A success count of 1 means the event was sent at once, not held.
        await(() -> user("iTransactionSuccessCount") == 1);
        // 02:00 the day after still counts for the last day.
        at(t, DAY + 86400000 + 2 * HOUR).send();
        await(() -> user("iTransactionSuccessCount") == 2);
        assertEquals(10, user("iDaysUsed"));
        // 04:00 starts a new day: 11 days used, so the threshold of 4 holds.
        at(t, DAY + 86400000 + 4 * HOUR).send();
        // Held as pending rather than sent: the threshold now applies.
        await(() -> user("iPendingEventsTotal") == 1);
        assertEquals(11, user("iDaysUsed"));
        // Two days later, 02:00 is a new day too.
        long later = DAY + 3 * 86400000 + 2 * HOUR;
        at(t, later).send();
        await(() -> user("iPendingEventsTotal") == 2);
        assertEquals(12, user("iDaysUsed"));
        assertEquals(75, user("iPercentUsedPerDay")); // the average of 100% and every other day's 50%
        at(t, later + 1000).send();
        await(() -> user("iPendingEventsTotal") == 3);
        // The pending events of the earlier day, passed again, are no new day.
        assertEquals(12, user("iDaysUsed"));
        // Only the two events sent at once have reached the gateway so far.
        assertEquals(2, GatewayClient.ledgers.size());
        // The fourth distinct event reaches the threshold.
        at(t, later + 2000).send();
        await(() -> user("iTransactionSuccessCount") == 3);
        // The third ledger carries all four pending events together.
        assertEquals(4, GatewayClient.ledgers.get(2).getEvents().size());
    }
}
