/*
 * Loads the bundled raw resource R.raw.omsdk_v1 as a UTF-8 string.
 */
package me.lorlato.internal.omid;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

import me.lorlato.sdk.R;

public class OmidScriptLoader {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String loadOmidScript(Context context) {
        Resources resources = context.getResources();
        // The buffer is sized from available() and filled by a single read. Try-with-resources
        // closes the stream, and any IOException becomes an unchecked
        // UnsupportedOperationException.
        try (InputStream is = resources.openRawResource(R.raw.omsdk_v1)) {
            byte[] b = new byte[is.available()];
            int bytesRead = is.read(b);
            return new String(b, 0, bytesRead, "UTF-8");
        } catch (IOException e) {
            throw new UnsupportedOperationException("Yikes, omid resource not found", e);
        }
    }
}
