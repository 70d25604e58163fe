/*
 * Reports download progress as a percentage to the activity's updateManager. The caller polls
 * shouldContinue, which returns a flag that setEnabled can clear from another thread.
 */
package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor.update.DownloadListener;

public final class DownloadProgressListener implements DownloadListener {
    final BatteryTabActivity activity;
	/**
	 * Starts true; once cleared, only another setEnabled(true) sets it back.
	 */
	private boolean enabled;
	
	public DownloadProgressListener(BatteryTabActivity activity) {
        this.activity = activity;
		enabled = true;
	}

	@Override
	public void onProgress(long current, long total) {
		// With no updateManager, the progress is dropped without notice.
		if (activity.updateManager != null) {
			// Multiplying in long before dividing keeps the percentage exact. For example, 512 of
			// 2048 gives 25. A total of 0 throws ArithmeticException.
			activity.updateManager.setProgress((int)(current*100/total));
		}
	}

	/**
	 * Synchronized with shouldContinue so a change made on one thread is seen by the other.
	 */
	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public synchronized boolean shouldContinue() {
		return enabled;
	}
}
