/*
 * Provides file and timing helpers for the analytics cache tests. They build paths in the app's
 * files dir, write objects as Gson JSON, read counters from HeliosCacheUserData.json and event ids
 * from the cache file, and make events with a set timestamp. await polls a condition, so tests can
 * wait for the cache's own thread.
 */
package com.privera.libhhganalytics;

import analytics.gateway.client.model.Event;
import analytics.gateway.client.model.EventLedger;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** Test helper: the cache's files in the app's files dir, and bounded waits for the cache thread. */
final class CacheFiles {
    /**
     * The name of the file holding cached events as an EventLedger in JSON.
     */
    static final String CACHE = "HeliosEventCache.json";

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    static void write(String name, Object o) throws Exception {
        // Replaces any existing file with the Gson JSON of o.
        Files.writeString(file(name).toPath(), new Gson().toJson(o));
    }

    static int user(String key) throws Exception {
        String json = Files.readString(file("HeliosCacheUserData.json").toPath());
        // Throws if the file or key is missing or unreadable, which await treats as not yet.
        return JsonParser.parseString(json).getAsJsonObject().get(key).getAsInt();
    }

    static List<String> ids(EventLedger l) {
        return l.getEvents().stream().map(e -> e.getData().getEventId()).collect(Collectors.toList());
    }

    static List<String> cached() throws Exception {
        return ids(new Gson().fromJson(Files.readString(file(CACHE).toPath()), EventLedger.class));
    }

    static HeliosEvent at(HeliosTracker t, long millis) {
        // Makes an event with group "g" and tag "t" and overrides its timestamp; the caller must
        // still send it.
        HeliosEvent e = t.trackEvent("g", "t");
        e.getData().setTimestamp(BigDecimal.valueOf(millis));
        return e;
    }

    static String id(Event e) {
        return e.getData().getEventId();
    }

    /** Polls for up to 10 s; a file caught mid-write counts as not yet. */
    static void await(Callable<Boolean> c) throws InterruptedException {
        // 1000 rounds of 10 ms make about 10 s; a condition that throws counts as false and is
        // tried again.
        for (int i = 0; i < 1000; i++) {
            try {
                if (c.call()) return;
            } catch (Exception ignored) {
            }
            Thread.sleep(10);
        }
        // Fails the test with the message "timed out".
        assertTrue("timed out", false);
    }
}
