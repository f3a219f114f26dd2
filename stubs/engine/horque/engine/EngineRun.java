/*
 * The start, with the native engine stood in for: launches HorqueActivity under Robolectric, posts
 * the messages of the file named by -Dmessages (one a line: the name, then tab-separated args;
 * true/false, whole numbers, 1.5f and 1.5 are Boolean, Integer, Float and Double, a field in double
 * quotes is a String without its quotes, the rest String), lets the main looper and the worker
 * threads run, prints what came back (ShadowNativeBindings), then pauses, stops and destroys the
 * activity. After the start and each message it does the host's and the user's part that
 * Robolectric leaves out: it runs each activity started for a result and hands its result back,
 * and taps the button of a dialog that shows.
 *   mvn -q test -Dtest=EngineRun -Dmessages=stubs/engine/example-messages.tsv
 */
package horque.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.privera.android.horque.HorqueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
        playUserPart(controller.get());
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
                playUserPart(controller.get());
            }
        }
        controller.pause().stop().destroy();
    }

    static Object parse(String field) {
        if (field.length() > 1 && field.startsWith("\"") && field.endsWith("\"")) {
            return field.substring(1, field.length() - 1);
        } else if (field.equals("true") || field.equals("false")) {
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

    /**
     * Runs each activity started for a result and hands its result back to the host, then taps
     * the button of the latest dialog, if it shows.
     */
    static void playUserPart(HorqueActivity host) throws Exception {
        ShadowActivity shadow = shadowOf(host);
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            ShadowActivity answer = shadowOf(Robolectric.buildActivity(screen, started.intent).setup().get());
            shadow.receiveResult(started.intent, answer.getResultCode(), answer.getResultIntent());
            settle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog != null && dialog.isShowing() ? button(dialog.getWindow().getDecorView()) : null;
        if (button != null) {
            button.performClick();
            settle();
        }
    }

    private static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = button(((ViewGroup) view).getChildAt(i));
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /** Runs the main looper for about two seconds, letting worker threads post back meanwhile. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
