/*
 * Handles the end of playback: marks the controller completed and not playing, swaps the video and
 * controls for the web view, stops playback updates, reports the final time to the page through
 * the URL hash, and notifies the optional video listener last.
 */
package me.lorlato.internal.webview;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import me.lorlato.internal.util.LogConfig;

class CompletionListener implements MediaPlayer.OnCompletionListener {
  final VideoWebController controller;
  final WebView webView;
  final RelativeLayout layout;

  CompletionListener(VideoWebController controller, WebView webView, RelativeLayout layout) {
    this.controller = controller;
    this.webView = webView;
    this.layout = layout;
  }

  @Override public void onCompletion(MediaPlayer ignored) {
    controller.completed = true;
    controller.playing = false;

    // Read before the view is hidden; integer division gives whole seconds, so 95400 ms becomes
    // 95.
    int duration = controller.videoView.getDuration() / 1000;

    controller.videoView.setVisibility(View.GONE);
    controller.controls.setVisibility(View.GONE);
    webView.setVisibility(View.VISIBLE);
    layout.setBackgroundColor(Color.TRANSPARENT);
    // Player errors here are only printed, so the steps below still run.
    try {
      controller.videoEvents.a(d.g.a.a.b.d.j.a_2.NORMAL);
      if (LogConfig.enabled) Log.d("KiipWebView", "videoEvents.compete()");
      controller.videoEvents.a();
    } catch (IllegalArgumentException | IllegalStateException e) {
      e.printStackTrace();
    }
    // Removing the posted task stops further playback updates on the controller's handler.
    controller.handler.removeCallbacks(controller.playbackUpdateTask);
    controller.onCompleted();

    // At completion both fields are the duration, for example #current_time=95,95.
    String js = "javascript:window.location.hash=\"#current_time=" + duration + "," + duration + "\";";
    // evaluateJavascript exists from KitKat on; older versions load the script as a URL.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      webView.loadUrl(js);
    } else {
      webView.evaluateJavascript(js, null);
    }

    if (controller.videoListener != null) {
      controller.videoListener.onVideoFinished();
    }
  }
}
