/*
 * Stand-in for the native Horque engine (the game itself is not part of this project): a Robolectric
 * shadow of NativeBindings. It records and prints every message and result that reaches native
 * code, and answers GetThirdpartyId from stubs/engine/thirdparty-ids.properties.
 */
package horque.engine;

import com.privera.android.horque.NativeBindings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

@Implements(NativeBindings.class)
public class ShadowNativeBindings {

    /** Each message that reached native code: its name first, then its arguments. */
    public static final List<Object[]> messages = Collections.synchronizedList(new ArrayList<Object[]>());
    /** Each result posted to native code. */
    public static final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());

    private static Properties ids = null;

    @Implementation
    protected static void SendNativeMessage(String what, Object... args) {
        Object[] message = new Object[args.length + 1];
        message[0] = what;
        System.arraycopy(args, 0, message, 1, args.length);
        messages.add(message);
        System.out.println("<<< native message: " + show(message));
    }

    @Implementation
    protected static void PostNativeResult(Object result) {
        results.add(result);
        System.out.println("<<< native result: " + show(new Object[]{result}));
    }

    @Implementation
    protected static synchronized String GetThirdpartyId(String name) {
        if (ids == null) {
            ids = new Properties();
            try (FileInputStream in = new FileInputStream("stubs/engine/thirdparty-ids.properties")) {
                ids.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return ids.getProperty(name, "");
    }

    /** Forgets what was recorded; a test calls it before it starts. */
    public static void reset() {
        messages.clear();
        results.clear();
    }

    /** The message's names as found in a message list, for a test or a run to read. */
    public static List<String> names() {
        List<String> names = new ArrayList<String>();
        synchronized (messages) {
            for (Object[] message : messages) {
                names.add((String) message[0]);
            }
        }
        return names;
    }

    /** Arguments joined by spaces, NUL separators shown as '|'. */
    private static String show(Object[] values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            String text;
            if (value instanceof byte[]) {
                text = new String((byte[]) value);
            } else if (value instanceof Object[]) {
                text = Arrays.toString((Object[]) value);
            } else {
                text = String.valueOf(value);
            }
            sb.append(sb.length() == 0 ? "" : " ").append(text.replace('\0', '|'));
        }
        return sb.toString();
    }
}
