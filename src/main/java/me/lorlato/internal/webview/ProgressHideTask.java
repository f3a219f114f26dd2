/*
 * Runnable that calls controller.progressHider.hide(), so the hide can be posted or scheduled for
 * later.
 */
package me.lorlato.internal.webview;

class ProgressHideTask implements Runnable {
  final VideoWebController controller;

  ProgressHideTask(VideoWebController controller) {
    this.controller = controller;
  }

  @Override public void run() {
    controller.progressHider.hide();
  }
}
