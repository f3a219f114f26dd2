package me.lorlato.internal.webview;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The view a caller creates: a layout holding a page that may play a video over itself and turn
 * the camera on, all run by its controller.
 */
public class KiipWebView extends RelativeLayout {
  final VideoWebController controller;

  public KiipWebView(Context context) {
    super(context);
    // The controller builds and adds every child view, so they exist once construction returns.
    controller = new VideoWebController(this);
  }

  /** Loads the page, whose script reaches the controller as window.kiipSDK. */
  public void loadUrl(String url) {
    // The page lives inside the controller; this layout has no WebView of its own.
    controller.webView.loadUrl(url);
  }

  public void setVideoListener(VideoListener listener) {
    controller.videoListener = listener;
  }

  public void setCameraListener(CameraListener listener) {
    controller.cameraListener = listener;
  }

  public interface VideoListener {
    void onVideoWillPlay();
    void onVideoFinished();
    void onVideoStopped();
  }

  public interface CameraListener {
    void cameraOn();
    void cameraOff();
  }
}
