/*
 * Click handler that leaves the video early: it reads the current position and duration, hides the
 * video and controls, shows the web view and tells the page both times through the URL hash, then
 * notifies the optional video listener.
 */
package me.lorlato.internal.webview;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

class StopClickListener implements View.OnClickListener {
  final VideoWebController controller;
  final WebView webView;
  final RelativeLayout layout;

  StopClickListener(VideoWebController controller, WebView webView, RelativeLayout layout) {
    this.controller = controller;
    this.webView = webView;
    this.layout = layout;
  }

  @Override public void onClick(View v) {
    // Both are truncated to whole seconds; at 42750 ms of 120000 ms the hash becomes
    // #current_time=42,120.
    int currentTime = controller.videoView.getCurrentPosition() / 1000;
    int duration = controller.videoView.getDuration() / 1000;

    String js =
        "javascript:window.location.hash=\"#current_time=" + currentTime + "," + duration + "\";";

    controller.videoView.setVisibility(View.GONE);

    controller.controls.setVisibility(View.GONE);
    webView.setVisibility(View.VISIBLE);
    // Fully transparent, so the web view shows through.
    layout.setBackgroundColor(Color.TRANSPARENT);
    // Before KitKat, loadUrl runs the javascript: URL instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      webView.loadUrl(js);
    } else {
      webView.evaluateJavascript(js, null);
    }

    if (controller.videoListener != null) {
      controller.videoListener.onVideoStopped();
    }
  }
}
