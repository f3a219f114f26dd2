/*
 * The start, with the native engine stood in for: launches HorqueActivity under Robolectric, posts
 * the messages of the file named by -Dmessages (one a line: the name, then tab-separated args;
 * true/false, whole numbers, 1.5f and 1.5 are Boolean, Integer, Float and Double, the rest String),
 * lets the main looper and the worker threads run, prints what came back (ShadowNativeBindings),
 * then pauses, stops and destroys the activity.
 *   mvn -q test -Dtest=EngineRun -Dmessages=stubs/engine/example-messages.tsv
 */
package horque.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.privera.android.horque.HorqueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EngineRun {

    @Test
    public void run() throws Exception {
        AdvertisingIdService.install(RuntimeEnvironment.getApplication());
        ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        settle();
        String file = System.getProperty("messages");
        if (file != null) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] fields = line.split("\t");
                Object[] args = new Object[fields.length - 1];
                for (int i = 1; i < fields.length; i++) {
                    args[i - 1] = parse(fields[i]);
                }
                System.out.println(">>> " + line.replace('\t', ' '));
                HorqueActivity.postMessage(fields[0], 0, args);
                settle();
            }
        }
        controller.pause().stop().destroy();
    }

    static Object parse(String field) {
        if (field.equals("true") || field.equals("false")) {
            return Boolean.valueOf(field);
        } else if (field.matches("-?\\d+")) {
            return Integer.valueOf(field);
        } else if (field.matches("-?\\d*\\.\\d+f")) {
            return Float.valueOf(field);
        } else if (field.matches("-?\\d*\\.\\d+")) {
            return Double.valueOf(field);
        }
        return field;
    }

    /** Runs the main looper for about two seconds, letting worker threads post back meanwhile. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
