/*
 * A home-screen widget with four toggle slots (Wi-Fi, mobile data, screen brightness and ringer
 * mode) plus a button that opens ShortcutWidgetMoreActivity. updateViews rebuilds every slot from
 * the current device state and gives each slot a click broadcast back to this provider, with data
 * "type:<slot>". onReceive lets the AppWidgetProvider dispatch run, checks the license state in
 * the store, and then hands the broadcast to handleClick, which toggles the setting and redraws.
 * The static brightness index, volume thresholds and settings observer are shared by every
 * instance in the process.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.drarivik.kbatterydoctor.ScreenSplashActivity;
import com.drarivik.kbatterydoctor.ShortcutWidgetMoreActivity;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.LicenseManager;
import com.drarivik.kbatterydoctor.util.NotificationHelper;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

public class ShortcutWidget extends AppWidgetProvider {
    /**
     * updateAppWidget with this component name pushes the same views to every placed instance of
     * this provider.
     */
    private static final ComponentName widgetComponent = new ComponentName(
            "com.drarivik.kbatterydoctor_jp", ShortcutWidget.class.getName());
    /**
     * Brightness per cycle index. Index 0 holds -1 and stands for automatic mode, and the others
     * are manual levels on the 0–255 scale.
     */
    private static int[] brightnessLevels = new int[] { -1, 28, 51, 127, 255 };
    /**
     * Written by updateViews from the real brightness and advanced by the BRIGHT click, so a click
     * always steps on from the last drawn state.
     */
    private static int brightnessIndex = 0;
    /**
     * The image, text and click-area id arrays are indexed in parallel with buttonKeys, so the
     * slot at position i uses element i of each.
     */
    private static int[] imageIds = { R.id.shortcut_img_0, R.id.shortcut_img_1, R.id.shortcut_img_2,
            R.id.shortcut_img_3 };
    private static int[] textIds = { R.id.shortcut_txt_0, R.id.shortcut_txt_1, R.id.shortcut_txt_2,
            R.id.shortcut_txt_3 };
    private static int[] linearIds = { R.id.shortcut_linear_0, R.id.shortcut_linear_1,
            R.id.shortcut_linear_2, R.id.shortcut_linear_3 };

    /**
     * Entries 1 to 3 are replaced in onEnabled from the ring stream's maximum. Until then the
     * defaults 0, 2, 4 and 7 are used.
     */
    private static int[] volumeThresholds = new int[] { 0, 2, 4, 7, -1 };
    /**
     * Set in onReceive and onUpdate. handleClick works through this field rather than its
     * parameter, except for the final redraw.
     */
    private Context context = null;

    private static String[] buttonKeys = {
            "WIFI", "GPRS", "BRIGHT", "VOLUME"
    };
    /**
     * One observer per process. startObserver creates it only when it is null, and onDisabled
     * stops it and clears it so a later enable creates a fresh one.
     */
    private static SettingsObserver settingsObserver;

    /**
     * 处理点击事件
     */
    private void handleClick(Intent intent, Context context) {
        String action = intent.getAction();
        // The last widget is gone: onDisabled has stopped the observer, so nothing is redrawn
        // or restarted.
        if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            return;
        }
        if ("com.drarivik.kbatterydoctor.ACTION_SHORTCUT_CLICKED".equals(action)) {
            Uri data = intent.getData();

            // Example: the click data "type:WIFI" parses to the scheme "type" with the
            // scheme-specific part "WIFI".
            String slot = data.getSchemeSpecificPart();

            // The new Wi-Fi icon is drawn by the updateViews call at the end of this method.
            if ("WIFI".equals(slot)) {
                DeviceUtils.reportClick(this.context, "CLICK_SC_WIFI");
                if (DeviceUtils.isWifiEnabled(this.context)) {
                    DeviceUtils.setWifiEnabled(this.context, false);
                } else {
                    DeviceUtils.setWifiEnabled(this.context, true);
                }

            } else if ("GPRS".equals(slot)) {
                DeviceUtils.reportClick(this.context, "CLICK_SC_GPRS");
                // Starts from the full views, so every slot keeps its label and click intent.
                RemoteViews views = updateViews(this.context);
                ConnectivityManager cm = (ConnectivityManager) this.context
                        .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                // Above API level 8, mobile data is switched through ConnectivityManager.
                // Otherwise the connection itself is toggled, and any exception opens the wireless
                // settings screen, falling back to the general settings screen. A failure there is
                // ignored.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    if (DeviceUtils.isMobileDataEnabled(cm)) {
                        DeviceUtils.setMobileDataEnabled(cm, false);
                        // The icon shows the state just requested instead of re-reading it, and is
                        // pushed right away to every instance.
                        views.setImageViewResource(R.id.shortcut_img_1, R.drawable.data_off);
                    } else {
                        DeviceUtils.setMobileDataEnabled(cm, true);
                        views.setImageViewResource(R.id.shortcut_img_1, R.drawable.data_on);
                    }
                    AppWidgetManager.getInstance(this.context).updateAppWidget(widgetComponent,
                            views);
                } else {
                    try {
                        if (DeviceUtils.isMobileDataConnected(this.context)) {
                            DeviceUtils.setMobileDataConnection(false);
                            views.setImageViewResource(R.id.shortcut_img_1, R.drawable.data_off);
                        } else {
                            DeviceUtils.setMobileDataConnection(true);
                            views.setImageViewResource(R.id.shortcut_img_1, R.drawable.data_on);
                        }
                        AppWidgetManager.getInstance(this.context).updateAppWidget(widgetComponent,
                                views);
                    } catch (Exception e) {
                        Intent iNet = new Intent();
                        iNet.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                        iNet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            this.context.startActivity(iNet);
                        } catch (ActivityNotFoundException e1) {
                            iNet.setAction(Settings.ACTION_SETTINGS);
                            try {
                                this.context.startActivity(iNet);
                            } catch (Exception e2) {
                            }
                        }
                    }
                }
            } else if ("BRIGHT".equals(slot)) {
                DeviceUtils.reportClick(this.context, "CLICK_SC_BRIGHT");
                ContentResolver cr = this.context.getContentResolver();

                // Cycles 0→1→2→3→4→0. Index 0 sets automatic mode. Any other index first sets manual
                // mode if auto brightness is on, then applies its level. Example: index 3 applies 127.
                brightnessIndex = (brightnessIndex + 1) % 5;
                if (brightnessIndex == 0) {
                    DeviceUtils.setScreenBrightnessMode(cr, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                } else {
                    if (DeviceUtils.isAutoBrightnessEnabled(cr)) {
                        DeviceUtils.setScreenBrightnessMode(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }
                    DeviceUtils.setScreenBrightness(cr, brightnessLevels[brightnessIndex],
                            this.context);
                }

                // Example: when the index reaches 3, the activity receives the extra 127. At index
                // 0 it receives -1.
                Intent nIntent = new Intent(this.context, ScreenSplashActivity.class);
                nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nIntent.putExtra("BRIGHTNESS", brightnessLevels[brightnessIndex]);
                this.context.startActivity(nIntent);
            } else if ("VOLUME".equals(slot)) {
                DeviceUtils.reportClick(this.context, "CLICK_SC_VOLUME");
                AudioManager audioManager = (AudioManager) this.context
                        .getSystemService(Context.AUDIO_SERVICE);

                // Vibrate switches to normal ringing with vibration only when silent. Any other
                // mode, normal or silent, switches to vibrate with vibration on.
                if (AudioManager.RINGER_MODE_VIBRATE == audioManager.getRingerMode()) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                            AudioManager.VIBRATE_SETTING_ONLY_SILENT);
                } else {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                            AudioManager.VIBRATE_SETTING_ON);
                }
            }
            // A GPRS click returns without a second updateViews or startObserver, because its
            // branch already pushes all four slots with its own data image.
            String slot_gprs = intent.getData().getSchemeSpecificPart();
            if ("GPRS".equals(slot_gprs)) {
                return;
            }
        }
        // Reached by every broadcast handled here but the disable one, not only clicks, and
        // refreshes all four slots.
        updateViews(context);
        // 开启监听数据
        startObserver(context);
    }

    /**
     * 启用启动设置监听
     */
    private static void startObserver(Context context) {
        // The observer gets the application context, and new Handler() binds to the calling
        // thread's Looper, which is the main thread for these callbacks.
        if (settingsObserver == null) {
            settingsObserver = new SettingsObserver(new Handler(), context
                    .getApplicationContext());
            settingsObserver.startObserving();
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        PreferenceStore prefs = PreferenceStore.getInstance(context.getApplicationContext());
        // onDeleted runs for each removed instance, so the flag goes false even when other
        // instances remain.
        prefs.setClkWigtSot1(false);
    }

    @Override
    public void onDisabled(Context context) {
        if (settingsObserver != null) {
            settingsObserver.stopObserving();
            settingsObserver = null;
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        PreferenceStore prefs = PreferenceStore.getInstance(context.getApplicationContext());
        prefs.setClkWigtSot1(true);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerSteps = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // The casts truncate. Example: a maximum of 7 gives 2 (from 2.1), 4 (from 4.2) and 7. A
        // maximum of 15 gives 4, 9 and 15.
        volumeThresholds[1] = (int) (ringerSteps * 0.3);
        volumeThresholds[2] = (int) (ringerSteps * 0.6);
        volumeThresholds[3] = ringerSteps;

        // Starting the observer here lets the widget follow setting changes before any click
        // happens.
        startObserver(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onEnabled, onDeleted and
        // onDisabled first, so handleClick then also redraws after those broadcasts.
        super.onReceive(context, intent);
        this.context = context;
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        String runningStatus = prefs.getRunningStatus();
        // The widget is redrawn only for a "trial_valid" state, or for "retail_valid" when
        // activating the stored serial returns 1. Otherwise it only cancels the low-battery
        // notification.
        if (TextUtils.equals(runningStatus, "trial_valid")) {
            handleClick(intent, context);
        } else if (TextUtils.equals(runningStatus, "retail_valid")) {
            String sn = prefs.getVerSn();
            LicenseManager lm = LicenseManager.getInstance(context.getApplicationContext());
            if (1 == lm.activate(sn)) {
                handleClick(intent, context);
            } else {
                NotificationHelper.cancelLowBatteryNotification(context);
            }
        } else {
            NotificationHelper.cancelLowBatteryNotification(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.context = context;
        updateViews(context);
    }

    /**
     * 更新各个按钮图标
     */
    static RemoteViews updateViews(Context context) {

        // A "more" button starts ShortcutWidgetMoreActivity through its own activity
        // PendingIntent.
        Intent moreIntent = new Intent(context, ShortcutWidgetMoreActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, moreIntent, 0);

        RemoteViews views = new RemoteViews("com.drarivik.kbatterydoctor_jp",
                R.layout.shortcut_widget);
        views.setOnClickPendingIntent(R.id.shortcut_linear_4, pIntent);

        String slot = null;
        String label = null;
        int cpIcon = R.drawable.icon;

        // Each pass sets the icon, label and click intent of slot i. The returned views are the
        // base that the GPRS click edits.
        for (int i = 0; i < buttonKeys.length; i++) {
            String buttonKey = buttonKeys[i];

            if ("WIFI".equals(buttonKey)) {
                if (DeviceUtils.isWifiEnabled(context)) {
                    cpIcon = R.drawable.wifi_on;
                } else {
                    cpIcon = R.drawable.wifi_off;
                }

                label = context.getString(R.string.wifi_text);
                slot = "WIFI";
            } else if ("BRIGHT".equals(buttonKey)) {
                int level = DeviceUtils.getScreenBrightness(context.getContentResolver());
                // Automatic mode overrides the stored level with -1, so the auto icon wins over
                // any manual value.
                if (DeviceUtils.isAutoBrightnessEnabled(context.getContentResolver())) {
                    level = -1;
                }

                // Example: level 100 falls below 127 and is at least 51, so it gets
                // screen_light_20 and index 2. Level 28 gets index 1.
                if (level == 255) {
                    cpIcon = R.drawable.screen_light_100;
                    brightnessIndex = 4;
                } else if (level >= 127) {
                    cpIcon = R.drawable.screen_light_50;
                    brightnessIndex = 3;
                } else if (level >= 51) {
                    cpIcon = R.drawable.screen_light_20;
                    brightnessIndex = 2;
                } else if (level == -1) {
                    // 自动亮度
                    cpIcon = R.drawable.screen_light_auto;
                    brightnessIndex = 0;
                } else {
                    cpIcon = R.drawable.screen_light_10;
                    brightnessIndex = 1;
                }
                label = context.getString(R.string.screen_text);
                slot = "BRIGHT";
            } else if ("GPRS".equals(buttonKey)) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    ConnectivityManager cm = (ConnectivityManager) context
                            .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                    if (DeviceUtils.isMobileDataEnabled(cm)) {
                        cpIcon = R.drawable.data_on;
                    } else {
                        cpIcon = R.drawable.data_off;
                    }
                } else {
                    if (DeviceUtils.isMobileDataConnected(context)) {
                        cpIcon = R.drawable.data_on;
                    } else {
                        cpIcon = R.drawable.data_off;
                    }
                }

                label = context.getString(R.string.mobile_setting);
                slot = "GPRS";
            } else if ("VOLUME".equals(buttonKey)) {
                AudioManager audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);

                int mode = audioManager.getRingerMode();
                int labelResId = R.string.volume_ringer;
                switch (mode) {
                case AudioManager.RINGER_MODE_SILENT:
                    cpIcon = R.drawable.volume_0;
                    labelResId = R.string.silent_text;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    cpIcon = R.drawable.vibrate_on;
                    labelResId = R.string.vibrator;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    int streamVolume;
                    if (!DeviceUtils.isMiuiLegacy()) {
                        // When notifications_use_ring_volume is 0, the setting is briefly set to 1
                        // around the notification-volume read and then written back to 0, which
                        // leaves the user's value as it was.
                        if (Settings.System.getInt(context.getContentResolver(),
                                "notifications_use_ring_volume", 0) == 0) {
                            Settings.System.putInt(context.getContentResolver(),
                                    "notifications_use_ring_volume", 1);
                            streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                            Settings.System.putInt(context.getContentResolver(),
                                    "notifications_use_ring_volume", 0);
                        } else {
                            streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                        }
                    } else {
                        streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    }

                    // Example with a maximum of 15: a volume of 15 gets volume_100, 10 gets
                    // volume_60, 5 gets volume_30 and 3 gets volume_0.
                    if (streamVolume == volumeThresholds[3]) {
                        cpIcon = R.drawable.volume_100;
                    } else if (streamVolume >= volumeThresholds[2]) {
                        cpIcon = R.drawable.volume_60;
                    } else if (streamVolume >= volumeThresholds[1]) {
                        cpIcon = R.drawable.volume_30;
                    } else {
                        cpIcon = R.drawable.volume_0;
                    }
                    break;
                }
                label = context.getString(labelResId);
                slot = "VOLUME";
            }

            views.setTextViewText(textIds[i], label);
            views.setImageViewResource(imageIds[i], cpIcon);

            Intent clickIntent = new Intent();
            clickIntent.setClass(context, ShortcutWidget.class);
            clickIntent.setAction("com.drarivik.kbatterydoctor.ACTION_SHORTCUT_CLICKED");
            clickIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            // The data URI differs per slot. Intents that differ in data are not equal, so with
            // the same request code and flags each slot still gets its own PendingIntent.
            clickIntent.setData(Uri.parse("type:" + slot));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
            views.setOnClickPendingIntent(linearIds[i], pendingIntent);
        }

        // Push update for this widget to the home screen
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every call pushes the full layout, with all four slots and the "more" button, to all
        // instances.
        manager.updateAppWidget(widgetComponent, views);
        return views;
    }
}
