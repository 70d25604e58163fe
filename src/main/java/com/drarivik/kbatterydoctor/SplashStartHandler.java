package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drarivik.kbatterydoctor.util.PreferenceStore;

final class SplashStartHandler extends Handler {
    final SplashActivity activity;

    SplashStartHandler(final SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // Each start of the splash schedules a job of its own: a splash that has moved on already,
        // or was destroyed and created again, leaves the next screen to the first job or the new one.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        // If consumeGuideShow returns true, the main tabs open after a pause. Otherwise the guide
        // screen opens. Message 1 is the end of that pause.
        if (msg.what == 1 || PreferenceStore.getInstance(activity.getApplicationContext()).consumeGuideShow()) {
            if (msg.what != 1) {
                // Comes back as message 1 in two seconds, without blocking the handler's looper
                // thread.
                sendEmptyMessageDelayed(1, 2000);
                return;
            }
            final Intent intent = new Intent(activity, BatteryTabActivity.class);
            intent.putExtra("SPLASH", "Splash");
            activity.startActivity(intent);
        } else {
            final Intent intent = new Intent(activity, GuideActivity.class);
            activity.startActivity(intent);
        }
        msg.obj = null;
        // The splash finishes in both branches, so Back does not return to it.
        activity.finish();
    }
}
