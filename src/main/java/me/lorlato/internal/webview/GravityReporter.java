/*
 * Converts each orientation update into a JSON message for a page-side message function, then
 * evaluates that script on the web view's UI thread through JsEvalTask.
 */
package me.lorlato.internal.webview;

import android.util.Log;
import android.webkit.WebView;
import java.util.Locale;
import me.lorlato.internal.omid.OrientationTracker;
import me.lorlato.internal.util.LogConfig;

class GravityReporter implements OrientationTracker.OrientationListener {
  final VideoWebController controller;
  final WebView webView;

  GravityReporter(VideoWebController controller, WebView webView) {
    this.controller = controller;
    this.webView = webView;
  }

  @Override public void onOrientationChanged(double gravityZ, double degrees) {
    // Six decimals for z and three for heading: 9.80665 and 12.34567 become 9.806650 and 12.346.
    String jsonTemplate =
        "{\"gravityData\": {\"z\": %.6f},\"headingData\": {\"trueHeading\": %.3f} }";

    // Locale.US keeps the decimal point valid in JSON on any device locale
    String json = String.format(Locale.US, jsonTemplate, gravityZ, degrees);

    if (LogConfig.enabled) {
      Log.d("KiipWebView", json);
    }

    String scriptTemplate = "window.kiipSDKMessage('%s')";
    final String script = String.format(scriptTemplate, json);

    // post queues the call on the view's UI thread, where WebView methods must run.
    webView.post(new JsEvalTask(this, script));
  }
}
