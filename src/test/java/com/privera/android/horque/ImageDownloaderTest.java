/*
 * Runs ImageDownloader against a local HTTP server that serves one PNG, checking its results
 * through the messages ShadowNativeBindings records. A download saves the file and reports
 * DOWNLOAD_IMAGE_FINISHED with success, path and every tag waiting on it. Two requests for one
 * file share a single fetch, and a missing URL reports failure with an empty path. An untagged
 * download is reported with an empty tag and is handed to the media scanner.
 */
package com.privera.android.horque;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;

import horque.engine.ShadowNativeBindings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    @Test
    public void savesImageReportsEveryTagJoinsSameFileAndFailsOnMissing() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 PNG, so the saved copy can be recognised by its width.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.png", x -> {
            // Counts fetches, so the test can show that the two requests for p.png were joined.
            hits.incrementAndGet();
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            File dir = RuntimeEnvironment.getApplication().getCacheDir(), file = new File(dir, "p.png");
            ImageDownloader downloader = new ImageDownloader();
            downloader.download(url + "/p.png", file, "a");
            downloader.download(url + "/p.png", file, "b");
            // No context serves this path, so the server answers 404.
            downloader.download(url + "/none.png", new File(dir, "n.png"), "c");
            List<Object[]> sent = awaitMessages(2);
            assertEquals(2, sent.size());
            // The two messages may arrive in either order, so the success is picked by its second
            // element.
            Object[] ok = sent.get(0)[1].equals(true) ? sent.get(0) : sent.get(1);
            Object[] failed = sent.get(ok == sent.get(0) ? 1 : 0);
            assertEquals(asList("DOWNLOAD_IMAGE_FINISHED", true, file.getPath()), asList(ok).subList(0, 3));
            // Both tags come back in one array, in any order.
            assertEquals(new HashSet<>(asList("a", "b")), new HashSet<>(asList((String[]) ok[3])));
            assertEquals(asList("DOWNLOAD_IMAGE_FINISHED", false, "", asList("c")), asList(failed[0], failed[1], failed[2], asList((String[]) failed[3])));
            // Only one fetch, so "b" joined the download already running for "a".
            assertEquals(1, hits.get());
            assertEquals(3, BitmapFactory.decodeFile(file.getPath()).getWidth());
            // Finished downloads leave no pending entries.
            assertTrue(downloader.tasks.isEmpty());

            File untagged = new File(dir, "u.png"); // no tag: saved, then handed to the media scanner
            // A null tag is reported as a single empty string.
            downloader.download(url + "/p.png", untagged, null);
            Object[] m = awaitMessages(3).get(2);
            assertEquals(asList("DOWNLOAD_IMAGE_FINISHED", true, untagged.getPath(), asList("")), asList(m[0], m[1], m[2], asList((String[]) m[3])));
            assertEquals(3, BitmapFactory.decodeFile(untagged.getPath()).getWidth());
            // Only the untagged file reached the media scanner.
            assertEquals(new HashSet<>(asList(untagged.getPath())), ShadowMediaScannerConnection.getSavedPaths());
        } finally {
            // Stops at once (no delay), even when an assertion failed.
            server.stop(0);
        }
    }

    private static List<Object[]> awaitMessages(int n) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s. It idles the main looper so results posted
        // there are delivered, and returns whatever arrived, leaving the count to the caller's
        // assertion.
        for (int i = 0; i < 200 && ShadowNativeBindings.messages.size() < n; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return ShadowNativeBindings.messages;
    }
}
