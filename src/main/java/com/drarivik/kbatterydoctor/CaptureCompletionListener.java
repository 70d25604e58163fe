/*
 * When playback completes, seeks the player back to position 0 so a later start plays from the
 * beginning; playback is not restarted here.
 */
package com.drarivik.kbatterydoctor;

import android.media.MediaPlayer;

final class CaptureCompletionListener implements MediaPlayer.OnCompletionListener {
    final CaptureActivity activity;
	
	CaptureCompletionListener(CaptureActivity activity) {
        this.activity = activity;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.seekTo(0);
	}
}
