/*
 * A self-rescheduling tick: each run asks the handler to refresh, then queues another run one
 * second later.
 */
package com.drarivik.kbatterydoctor;

final class TimeTicker implements Runnable {
	
	final ScreenSaverActivity activity;

	TimeTicker(ScreenSaverActivity target) {
		activity = target;
	}
	
	@Override
	public final void run() {  
		activity.handler.sendEmptyMessage(0); 
		// This reposts activity.timeTicker rather than this, so the loop follows whatever runnable
		// that field holds.
		activity.handler.postDelayed(activity.timeTicker, 1000);  
	}
}
