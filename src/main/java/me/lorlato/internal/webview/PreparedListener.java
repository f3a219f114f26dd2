/*
 * Once the media is prepared, hides the loading spinner, notifies the optional video listener,
 * paints the layout black behind the video, shows the controls and starts playback updates.
 */
package me.lorlato.internal.webview;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

class PreparedListener implements MediaPlayer.OnPreparedListener {
  final VideoWebController controller;
  final ProgressBar progressBar;
  final RelativeLayout layout;

  PreparedListener(
      VideoWebController controller, ProgressBar progressBar, RelativeLayout layout) {
    this.controller = controller;
    this.progressBar = progressBar;
    this.layout = layout;
  }

  @Override public void onPrepared(MediaPlayer mp) {
    progressBar.setVisibility(View.GONE);
    if (controller.videoListener != null) {
      controller.videoListener.onVideoWillPlay();
    }
    layout.setBackgroundColor(Color.BLACK);
    controller.controls.setVisibility(View.VISIBLE);
    // Called directly, so the first update runs now on this thread rather than being posted.
    controller.playbackUpdateTask.run();
  }
}
