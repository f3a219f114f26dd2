/*
 * VideoView that always allows pausing and seeking backward but never forward, and reports
 * starting, pausing and becoming GONE to a single optional listener.
 */
package me.lorlato.internal.webview;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

public class KiipVideoView extends VideoView {
  private PlayPauseListener listener;

  public KiipVideoView(Context context) {
    super(context);
  }

  @Override public boolean canPause() {
    return true;
  }

  @Override public boolean canSeekBackward() {
    return true;
  }

  @Override public boolean canSeekForward() {
    return false;
  }

  @Override protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);

    // Only GONE notifies; INVISIBLE and VISIBLE pass through silently.
    switch (visibility) {
      case View.GONE:
        if (listener != null) {
          listener.onHidden();
        }
        break;
    }
  }

  @Override public void pause() {
    super.pause();
    if (listener != null) {
      listener.onPaused();
    }
  }

  /**
   * Replaces any earlier listener; null turns notifications off.
   */
  public void setPlayPauseListener(PlayPauseListener listener) {
    this.listener = listener;
  }

  @Override public void start() {
    // The player starts before the listener hears of it.
    super.start();
    if (listener != null) {
      listener.onStarted();
    }
  }

  public interface PlayPauseListener {
    void onPaused();
    void onStarted();
    void onHidden();
  }
}
