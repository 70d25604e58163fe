/*
 * Keeps the shortcut widget in step with four system settings. startObserving registers this one
 * observer for each settings URI. A change to any of them calls onChange, which redraws the whole
 * widget without checking which setting changed. stopObserving removes all four registrations at
 * once because they share this observer.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Watches the system settings the shortcut widget shows (brightness, its mode, ringer volume,
 * airplane mode) and redraws the widget when one changes.
 */
public class SettingsObserver extends ContentObserver {

    private final Context context;

    public SettingsObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    public void startObserving() {
        android.content.ContentResolver cr = context.getContentResolver();
        // false means only this exact URI is watched, not the URIs below it.
        cr.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, this);
        cr.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, this);
        cr.registerContentObserver(Settings.System.getUriFor(Settings.System.VOLUME_RING), false, this);
        cr.registerContentObserver(Settings.System.getUriFor(Settings.System.AIRPLANE_MODE_ON), false, this);
    }

    public void stopObserving() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        // selfChange is ignored, so every notification triggers a full widget update.
        ShortcutWidget.updateViews(context);
    }
}
