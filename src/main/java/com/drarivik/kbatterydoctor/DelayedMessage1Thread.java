/*
 * Thread that sleeps 500 ms and then sends empty message 1, sending it even if the sleep is
 * interrupted.
 */
package com.drarivik.kbatterydoctor;

import android.os.Handler;

final class DelayedMessage1Thread extends Thread {
	final Handler handler;

	DelayedMessage1Thread(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			sleep(500L);
		} catch (Exception e) {
		}
		handler.sendEmptyMessage(1);
	}
}
