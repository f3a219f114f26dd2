/*
 * Fills a DisplayMetrics for the default display and, where it can, replaces the width and height
 * with the display's raw pixel size.
 */
package me.lorlato.internal.omid;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayUtils {

    public static void populateRawMetrics(Context c, DisplayMetrics dm) {
        Display d = ((WindowManager) c.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        d.getMetrics(dm);

        // getRawWidth and getRawHeight are looked up by reflection. If the lookup or the
        // invocation fails, the catches keep the width and height that getMetrics already wrote
        // into dm.
        try {
            Method widthMethod = Display.class.getMethod(
                    "getRawWidth");
            Method heightMethod = Display.class.getMethod(
                    "getRawHeight");

            Integer width = (Integer) widthMethod.invoke(d);
            Integer height = (Integer) heightMethod.invoke(d);
            dm.widthPixels = width;
            dm.heightPixels = height;
        } catch (NoSuchMethodException e) {
            // do nothing
        } catch (IllegalArgumentException e) {
            // do nothing
        } catch (IllegalAccessException iae) {
            // do nothing
        } catch (InvocationTargetException e) {
            // do nothing
        }
    }

}
