package me.lorlato.internal.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import d.g.a.a.b.d.j.b_2;
import me.lorlato.internal.omid.OmidSessions;
import me.lorlato.internal.omid.OrientationTracker;

/**
 * Builds the page, the video over it and their controls inside a KiipWebView, and joins the
 * helpers of this package. The page reaches it as window.kiipSDK (playVideo, camera).
 */
class VideoWebController implements KiipVideoView.PlayPauseListener {
  final KiipWebView layout;
  final WebView webView;
  final KiipVideoView videoView;
  final ProgressHider progressHider;
  final View controls;
  final Handler handler = new Handler(Looper.getMainLooper());
  final CameraHandler cameraHandler = new CameraHandler(this);
  final PlaybackUpdateTask playbackUpdateTask = new PlaybackUpdateTask(this);
  final GravityReporter gravityReporter;
  final b_2 videoEvents;
  KiipWebView.VideoListener videoListener;
  KiipWebView.CameraListener cameraListener;
  boolean completed;
  boolean playing;
  boolean cameraOn;

  VideoWebController(KiipWebView layout) {
    this.layout = layout;
    Context context = layout.getContext();
    webView = new WebView(context);
    webView.getSettings().setJavaScriptEnabled(true);
    // Exposes the @JavascriptInterface methods of this object to page script as window.kiipSDK.
    webView.addJavascriptInterface(this, "kiipSDK");
    gravityReporter = new GravityReporter(this, webView);
    View overlay = new View(context);
    overlay.setOnTouchListener(new TouchForwarder(layout));
    progressHider = new ProgressHider(context);
    videoView = new KiipVideoView(context);
    videoView.setOnPreparedListener(new PreparedListener(this, progressHider, layout));
    videoView.setOnCompletionListener(new CompletionListener(this, webView, layout));
    Button stop = new Button(context);
    stop.setText("Stop");
    stop.setOnClickListener(new StopClickListener(this, webView, layout));
    FrameLayout controls = new FrameLayout(context);
    controls.addView(stop);
    this.controls = controls;
    int match = ViewGroup.LayoutParams.MATCH_PARENT;
    int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
    // Later children draw on top, so the order is page, overlay, video, progress bar, then
    // controls.
    add(webView, match, RelativeLayout.CENTER_IN_PARENT);
    add(overlay, match, RelativeLayout.CENTER_IN_PARENT);
    add(videoView, match, RelativeLayout.CENTER_IN_PARENT);
    add(progressHider, wrap, RelativeLayout.CENTER_IN_PARENT);
    add(controls, wrap, RelativeLayout.ALIGN_PARENT_BOTTOM);
    // Only the page shows until playVideo runs.
    videoView.setVisibility(View.GONE);
    progressHider.setVisibility(View.GONE);
    controls.setVisibility(View.GONE);
    videoView.setPlayPauseListener(this);
    videoEvents = b_2.a(OmidSessions.createSession(context, webView, null, false));
  }

  private void add(View view, int size, int rule) {
    // The same size is used for both width and height.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
    params.addRule(rule);
    layout.addView(view, params);
  }

  /** Called by the page: plays the video at url in place of the page. */
  @JavascriptInterface public void playVideo(final String url) {
    // JavaScript interface calls arrive off the main thread, so view work is posted to the main
    // handler.
    handler.post(() -> {
      videoView.setVisibility(View.VISIBLE);
      progressHider.setVisibility(View.VISIBLE);
      webView.setVisibility(View.GONE);
      videoView.setVideoURI(Uri.parse(url));
      // Set before start, so onStarted does not begin a second round of updates.
      playing = true;
      videoView.start();
    });
  }

  /** Called by the page: turns the camera on or off (messages 1 and 0 of the CameraHandler). */
  @JavascriptInterface public void camera(boolean on) {
    // Set before the message is sent, so the handler and refreshCamera see the new state.
    cameraOn = on;
    cameraHandler.sendEmptyMessage(on ? 1 : 0);
    // The CameraHandler refreshes only on the on path, so the off path stops the tracker here.
    if (!on) handler.post(this::refreshCamera);
  }

  /** Tells the page through its URL hash, as the helpers do: "camera=on" or "camera=off". */
  void loadCameraInfo(String info) {
    // The value "camera=on" sets the hash to "#camera=on".
    webView.evaluateJavascript("javascript:window.location.hash=\"#" + info + "\";", null);
  }

  /** Orientation samples reach the page through the GravityReporter while the camera is on. */
  void refreshCamera() {
    OrientationTracker tracker = OrientationTracker.getInstance(layout.getContext());
    if (cameraOn) {
      tracker.addListener(gravityReporter);
      tracker.start();
    } else {
      tracker.stop();
    }
  }

  /** While playing, tells the page the position and duration in seconds once a second. */
  void updatePlayback() {
    if (!playing) return;
    // Integer division truncates. Position 65400 ms and duration 120000 ms give
    // "#current_time=65,120".
    webView.evaluateJavascript("javascript:window.location.hash=\"#current_time="
        + videoView.getCurrentPosition() / 1000 + "," + videoView.getDuration() / 1000 + "\";", null);
    // Reschedules itself through PlaybackUpdateTask until playing turns false.
    handler.postDelayed(playbackUpdateTask, DateUtils.SECOND_IN_MILLIS);
  }

  /** At the end the progress bar goes too, should it still show. */
  void onCompleted() {
    handler.post(new ProgressHideTask(this));
  }

  /** A start after a pause or the end resumes the playback updates. */
  @Override public void onStarted() {
    if (!playing) {
      playing = true;
      handler.post(playbackUpdateTask);
    }
  }

  @Override public void onPaused() {
    playing = false;
    // Removing the pending task stops the loop now, rather than one tick later.
    handler.removeCallbacks(playbackUpdateTask);
  }

  /** The video is hidden when stopped or finished: its playback ends with it. */
  @Override public void onHidden() {
    onPaused();
    // Runs after onPaused, so no update reads a stopped player.
    videoView.stopPlayback();
  }

  /** The progress bar shown while the video prepares. */
  static class ProgressHider extends ProgressBar {
    ProgressHider(Context context) {
      super(context);
    }

    void hide() {
      setVisibility(View.GONE);
    }
  }
}
