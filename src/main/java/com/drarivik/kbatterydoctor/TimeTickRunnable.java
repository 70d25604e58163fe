/*
 * Each run advances owner.stepIndex, shows the interpolated time through
 * BatteryStatusActivity.showTimeDigits and reposts itself every 50 ms until the tenth step.
 */
package com.drarivik.kbatterydoctor;

// Moves the shown time from the start value toward the target in ten steps.
final class TimeTickRunnable implements Runnable {
    final TimeDigitAnimator owner;

    TimeTickRunnable(TimeDigitAnimator timeDigitAnimator) {
        owner = timeDigitAnimator;
    }

    @Override
    public final void run() {
        // paused stays true for the whole run of steps and is cleared only when the target is
        // reached.
        owner.paused = true;
        owner.stepIndex++;
        if (owner.stepIndex >= 10) {
            owner.currentTime = owner.targetTime;
            TimeDigits digits = TimeDigits.fromMinutes(owner.currentTime);
            BatteryStatusActivity.showTimeDigits(owner.activity, digits.hourTens, digits.hourOnes, digits.minuteTens, digits.minuteOnes, owner.animate);
            owner.stepIndex = 0;
            owner.paused = false;
        } else {
            // With integer steps, start 100, target 200 and step 3 show 100 + 300/10 = 130; a
            // falling target works the same way with a negative difference.
            owner.currentTime = owner.startTime + ((owner.stepIndex * (owner.targetTime - owner.startTime)) / 10);
            TimeDigits digits = TimeDigits.fromMinutes(owner.currentTime);
            BatteryStatusActivity.showTimeDigits(owner.activity, digits.hourTens, digits.hourOnes, digits.minuteTens, digits.minuteOnes, owner.animate);
            owner.handler.postDelayed(this, 50);
        }
    }
}
