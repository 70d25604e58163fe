package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class SplashLicHandler extends Handler {
    final SplashActivity activity;

    SplashLicHandler(final SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // Each start of the splash schedules a job of its own: a splash that has moved on already,
        // or was destroyed and created again, leaves the next screen to the first job or the new one.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Any message, whatever its what or content, replaces the splash with LicStatusActivity.
        final Intent mIntent = new Intent(activity, LicStatusActivity.class);
        activity.startActivity(mIntent);
        activity.finish();
    }
}
