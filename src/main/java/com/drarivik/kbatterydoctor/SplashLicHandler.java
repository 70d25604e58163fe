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
        // Any message, whatever its what or content, replaces the splash with LicStatusActivity.
        final Intent mIntent = new Intent(activity, LicStatusActivity.class);
        activity.startActivity(mIntent);
        activity.finish();
    }
}
