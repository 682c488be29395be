/*
 * Rewinds a MediaPlayer to position zero when playback completes, without restarting it, so the
 * clip is ready to play again.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.media.MediaPlayer;

final class ReplayOnCompletionListener implements MediaPlayer.OnCompletionListener {
  final CaptureActivity activity;

  ReplayOnCompletionListener(CaptureActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    mp.seekTo(0);
  }
}
