/*
 * Builds b_2 sessions in two forms: one from the script loaded by OmidScriptLoader plus a single
 * verification-script entry, and one built around a WebView. Both overloads first run
 * ensureCompatibleVersion. Each then builds a c_2 configuration and a d_2 context and passes them
 * to b_2.a.
 */
package me.lorlato.internal.omid;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import d.g.a.a.b.a_2;
import d.g.a.a.b.d.b_2;
import d.g.a.a.b.d.c_2;
import d.g.a.a.b.d.d_2;
import d.g.a.a.b.d.f;
import d.g.a.a.b.d.g;
import d.g.a.a.b.d.h;

public final class OmidSessions {
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static b_2 createSession(Context context, String customReferenceData, boolean isDeferred) throws MalformedURLException {
        ensureCompatibleVersion(context);
        f creativeType = f.NATIVE;
        // Deferred sessions get f.NONE as the impression type and other sessions get f.NATIVE; the
        // creative type is f.NATIVE either way, and the other overload chooses the same way.
        f impressionType = isDeferred ? f.NONE : f.NATIVE;

        c_2 adSessionConfiguration = c_2.a(creativeType, impressionType, false);

        d_2 adSessionContext = d_2.a(g.a("Kiipme", "3.1.0"), OmidScriptLoader.loadOmidScript(context), createVerificationScripts(), customReferenceData);
        return b_2.a(adSessionConfiguration, adSessionContext);
    }

    private static List<h> createVerificationScripts() throws MalformedURLException {
        // Returns an immutable one-element list built from a vendor key, the script URL and a JSON
        // string of parameters.
        return Collections.singletonList(h.a("moat.com-kiipomidvideo481865962883", getScriptUrl(), "{\"moatClientLevel1\":\"CAMPAIGN_NAME\",\"moatClientLevel2\":\"CAMPAIGN_ID\",\"moatClientLevel3\":\"ASSET_ID\",\"moatClientSlicer1\":\"PLATFORM\",\"moatClientSlicer2\":\"APPLICATION_NAME\",\"zMoatNetwork\":\"Kiip_Network\"}"));
    }

    public static b_2 createSession(Context context, WebView webView, String customReferenceData, boolean isDeferred) {
        ensureCompatibleVersion(context);
        f creativeType = f.NATIVE;
        f impressionType = isDeferred ? f.NONE : f.NATIVE;

        c_2 adSessionConfiguration = c_2.a(creativeType, impressionType, false);

        d_2 adSessionContext = d_2.a(g.a("Kiipme", a_2.a()), webView, customReferenceData);
        b_2 adSession = b_2.a(adSessionConfiguration, adSessionContext);

        // Unlike the other overload, this one also passes the WebView to the new session's a
        // method before returning it.
        adSession.a(webView);
        return adSession;
    }

    private static URL getScriptUrl() throws MalformedURLException {
        return new URL("https://z.moatads.com/kiipomidvideo481865962883/moatvideo.js");
    }

    private static void ensureCompatibleVersion(Context context) {
        // Checks a_2.a() against the application context. A false result throws RuntimeException,
        // so neither overload builds a session in that case.
        if (!a_2.a(a_2.a(), context.getApplicationContext())) {
            throw new RuntimeException("Versions are incompatible");
        }
    }
}
