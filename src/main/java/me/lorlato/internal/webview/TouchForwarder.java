/*
 * Passes every touch to the controller's web view; its onTouchEvent result reports whether the
 * touch was consumed.
 */
package me.lorlato.internal.webview;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener {
  final KiipWebView webView;

  TouchForwarder(KiipWebView webView) {
    this.webView = webView;
  }

  @Override public boolean onTouch(View v, MotionEvent event) {
    return webView.controller.webView.onTouchEvent(event);
  }
}
