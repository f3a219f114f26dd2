/*
 * Runnable that runs one controller.updatePlayback; CompletionListener removes this instance from
 * controller.handler.
 */
package me.lorlato.internal.webview;

class PlaybackUpdateTask implements Runnable {
  final VideoWebController controller;

  PlaybackUpdateTask(VideoWebController controller) {
    this.controller = controller;
  }

  @Override public void run() {
    controller.updatePlayback();
  }
}
