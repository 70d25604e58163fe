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
        // If consumeGuideShow returns true, the main tabs open after a pause. Otherwise the guide
        // screen opens.
        if (PreferenceStore.getInstance(activity.getApplicationContext()).consumeGuideShow()) {
            try {
                // This sleep blocks the handler's looper thread for two seconds. An interrupt only
                // cuts the wait short.
                Thread.sleep(2000);
            } catch (final InterruptedException e) {
                e.printStackTrace();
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
