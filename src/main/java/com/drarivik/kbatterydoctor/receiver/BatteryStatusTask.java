/*
 * Daily rollover tick: when DisplayUtil.isNewDay is true it resets that state and zeroes
 * memclnExtTime, the total UserPresentReceiver caps at 240, then re-posts the receiver's tickTask
 * to run 10 ms after the next midnight.
 */
package com.drarivik.kbatterydoctor.receiver;

import com.drarivik.kbatterydoctor.DisplayUtil;

final class BatteryStatusTask implements Runnable{
	final BatteryStatusReceiver receiver;
	BatteryStatusTask(BatteryStatusReceiver receiver){
	    this.receiver = receiver;
	}
	@Override
	public final void run() {
        if (DisplayUtil.isNewDay(receiver.appContext)) {
            DisplayUtil.reset(receiver.appContext);
            receiver.prefs.setMemclnExtTime(0);
        }
        
        receiver.handler.postDelayed(
                receiver.tickTask, BatteryStatusReceiver.nextMidnightMillis() - System.currentTimeMillis() + 10);
	}
}
