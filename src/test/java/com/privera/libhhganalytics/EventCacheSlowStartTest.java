package com.privera.libhhganalytics;

import static org.junit.Assert.assertEquals;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventCacheSlowStartTest {
    @Test
    public void cacheThreadSlowerThanOneWaitStillInitializes() {
        // The thread's first log line takes 90 ms, as on a slow device: longer than one wait of
        // initialize(), shorter than its three.
        Logger.getLogger(EventCache.class.getName()).addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                // The prefix must match the thread's log text; if that text changes, no delay
                // happens and the test passes without testing a slow start.
                if (r.getMessage().startsWith("Event Cache Polling thread started")) {
                    try {
                        // Logging handlers run on the thread that logs, so this sleep stalls the
                        // polling thread itself.
                        Thread.sleep(90);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
        assertEquals(0, EventCache.initialize());
    }
}
