/*
 * Turns camera messages into controller calls: what 1 notifies the optional camera listener,
 * reports "camera=on" and refreshes the camera; what 0 notifies and reports "camera=off" without
 * refreshing.
 */
package me.lorlato.internal.webview;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import me.lorlato.internal.util.LogConfig;

class CameraHandler extends Handler {
  final VideoWebController controller;

  CameraHandler(VideoWebController controller) {
    this.controller = controller;
  }

  @Override public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1: //camera on
        if (controller.cameraListener != null) {
          controller.cameraListener.cameraOn();
        }
        controller.loadCameraInfo("camera=on");
        controller.refreshCamera();
        break;
      case 0: //camera off
        if (controller.cameraListener != null) {
          controller.cameraListener.cameraOff();
        }
        controller.loadCameraInfo("camera=off");
        break;
    }
    // Every message, unknown codes included, is logged when logging is enabled.
    if (LogConfig.enabled) {
      Log.d("KiipWebView", msg.toString());
    }
  }
}
