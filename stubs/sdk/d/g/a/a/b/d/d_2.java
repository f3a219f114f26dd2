/* Stand-in for the Open Measurement SDK (not available here): an ad session's context, native (a script and
 * verification scripts) or web (a WebView). */
package d.g.a.a.b.d;

import android.webkit.WebView;

import java.util.List;

public class d_2 {
    public final g partner;
    public final String script;
    public final List<h> verificationScripts;
    public final WebView webView;
    public final String customReferenceData;

    /**
     * Unlike the Open Measurement SDK, which rejects custom reference data longer than 256
     * characters, this stub accepts custom reference data of any length.
     */
    private d_2(g partner, String script, List<h> verificationScripts, WebView webView, String customReferenceData) {
        if (partner == null) {
            throw new IllegalArgumentException("Partner is required");
        }
        this.partner = partner;
        this.script = script;
        this.verificationScripts = verificationScripts;
        this.webView = webView;
        this.customReferenceData = customReferenceData;
    }

    public static d_2 a(g partner, String script, List<h> verificationScripts, String customReferenceData) {
        if (script == null || script.isEmpty()) {
            throw new IllegalArgumentException("Script is required");
        }
        return new d_2(partner, script, verificationScripts, null, customReferenceData);
    }

    public static d_2 a(g partner, WebView webView, String customReferenceData) {
        if (webView == null) {
            throw new IllegalArgumentException("WebView is required");
        }
        return new d_2(partner, null, null, webView, customReferenceData);
    }
}
