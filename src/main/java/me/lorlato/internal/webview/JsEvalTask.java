/*
 * Runnable that evaluates one script in the reporter's web view, choosing the call by API level.
 */
package me.lorlato.internal.webview;

import android.os.Build;

class JsEvalTask implements Runnable {
  final GravityReporter reporter;
  final String js;

  JsEvalTask(GravityReporter reporter, String js) {
    this.reporter = reporter;
    this.js = js;
  }

  @Override public void run() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      // Before KitKat the script runs as a javascript: URL.
      reporter.webView.loadUrl("javascript:" + js);
    } else {
      reporter.webView.evaluateJavascript(js, null);
    }
  }
}
