/*
 * Thread that sleeps for the given number of milliseconds and then sends empty message 3 to the
 * handler, sending it even if the sleep is interrupted.
 */
package com.drarivik.kbatterydoctor;

import android.os.Handler;

final class TimedMessage3Thread extends Thread {
	final int delayMillis;
	final Handler handler;

	TimedMessage3Thread(int delayMillis, Handler handler) {
		super();
		this.delayMillis = delayMillis;
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			sleep(delayMillis);
		} catch (Exception e) {
		}
		handler.sendEmptyMessage(3);
	}
}
