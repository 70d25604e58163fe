/*
 * Holds the state that TimeTickRunnable reads and changes while it steps the shown time from
 * startTime to targetTime, along with the handler it reposts itself to.
 */
package com.drarivik.kbatterydoctor;

import android.os.Handler;

public final class TimeDigitAnimator {
    public boolean animate = false;
    final BatteryStatusActivity activity;
    public int currentTime;
    public boolean enabled = true;
    public Handler handler = null;
    public boolean paused = false;
    public int startTime;
    public int stepIndex = 0;
    public int targetTime;
    public Runnable tickRunnable = new TimeTickRunnable(this);

    public TimeDigitAnimator(BatteryStatusActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }
}
