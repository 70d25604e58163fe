/*
 * A single click handler for the battery status screen. It records the clicked view id in
 * clickedShortcutId and then dispatches on it. The shortcut views for Wi-Fi, brightness, data,
 * sync, Bluetooth, haptic feedback and volume call the activity's static toggles, most of them
 * followed by updateStatusTip. The current-mode view opens either the custom mode detail or the
 * saving-mode tab. The ad views read ads.properties and hide the ad, and the last two ids open
 * battery info and settings.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.drarivik.kbatterydoctor.util.PropertiesLoader;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;
import java.util.Properties;

final class StatusClickListener implements View.OnClickListener {
    final BatteryStatusActivity activity;

    StatusClickListener(final BatteryStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // Every click stores the clicked view id in clickedShortcutId before the switch, whichever
        // view it is.
        activity.clickedShortcutId = v.getId();
        switch (activity.clickedShortcutId) {
        case R.id.shortcut_linear_wifi:
            // Wi-Fi toggles only while firstTime is true and then clears it, so later Wi-Fi clicks
            // do nothing here until firstTime is set again.
            if (activity.firstTime) {
                activity.firstTime = false;
                BatteryStatusActivity.toggleWifi(activity);
                BatteryStatusActivity.noOp();
            }
            break;
        case R.id.shortcut_linear_screen:
            BatteryStatusActivity.toggleScreenBrightness(activity);
            activity.updateStatusTip();
            BatteryStatusActivity.noOp();
            break;
        case R.id.shortcut_linear_data:
            BatteryStatusActivity.toggleMobileData(activity);
            activity.updateStatusTip();
            BatteryStatusActivity.noOp();
            break;
        case R.id.shortcut_linear_sync:
            BatteryStatusActivity.toggleSync(activity);
            activity.updateStatusTip();
            BatteryStatusActivity.noOp();
            break;
        case R.id.shortcut_linear_gps:
            // The GPS shortcut opens location settings rather than toggling, and no status tip
            // refresh follows.
            BatteryStatusActivity.openLocationSettings(activity);
            break;
        case R.id.shortcut_linear_bluetooth:
            // Bluetooth toggles without an updateStatusTip call, unlike the other toggles.
            BatteryStatusActivity.toggleBluetooth(activity);
            BatteryStatusActivity.noOp();
            break;
        case R.id.shortcut_linear_tactile_feedback:
            BatteryStatusActivity.toggleHapticFeedback(activity);
            activity.updateStatusTip();
            BatteryStatusActivity.noOp();
            break;
        case R.id.shortcut_linear_volume:
            BatteryStatusActivity.toggleVolume(activity);
            activity.updateStatusTip();
            break;
        case R.id.current_mode:
            // -1 is passed as the default, and a result of -1 is taken as no custom mode selected.
            // That case opens the detail screen for position 0 under the super mode name.
            activity.modeSetting = activity.appSettings.getCustomUserModeSelectedIndex(-1);
            if (activity.modeSetting == -1) {
                // The activity's own intent is reused and retargeted with setClass, so any extras
                // it already carries travel to the new screen too.
                final Intent intentDetail = activity.getIntent();
                intentDetail.putExtra("saving_mode_position", 0);
                intentDetail.putExtra("saving_mode_name", activity.getString(R.string.super_mode));
                intentDetail.putExtra("from_status_page", true);
                intentDetail.setClass(activity.getApplicationContext(), CustomModeDetailActivity.class);
                activity.startActivity(intentDetail);
            } else {
                final Activity parent = activity.getParent();
                // The saving-mode tab is selected only when this activity runs inside a
                // BatteryTabActivity; otherwise the click has no further effect.
                if ((parent instanceof BatteryTabActivity)) {
                    ((BatteryTabActivity) parent).getTabHost().setCurrentTabByTag("tab_saving_mode");
                    ((BatteryTabActivity) parent).selectSavingModeTab();
                }
            }
            break;
        case R.id.ad_txt:
            // ads.properties is read from the app's files directory. The "url" value opens in a
            // viewer only if it contains "http", but the super mode view is shown and setAdShow
            // gets false with the "id" value either way.
            final Properties properties = PropertiesLoader.loadProperties(activity.getFilesDir().getAbsolutePath() + File.separator + "ads.properties");
            final String adUrl = properties.getProperty("url");
            if (adUrl.contains("http")) {
                final Uri uri = Uri.parse(adUrl);
                final Intent it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
            }
            activity.showSuperMode();
            activity.appSettings.setAdShow(false, properties.getProperty("id"));
            break;
        case R.id.ad_close:
            // Closing the ad shows the super mode view and passes false with the ad's "id" to
            // setAdShow, without opening anything.
            activity.showSuperMode();
            final Properties p = PropertiesLoader.loadProperties(activity.getFilesDir().getAbsolutePath() + File.separator + "ads.properties");
            activity.appSettings.setAdShow(false, p.getProperty("id"));
            break;
        case R.id.goto_battery_info:
            activity.openBatteryInfo();
            break;
        case R.id.goto_battery_setting:
            // The activity's intent is reused again, now retargeted to MainSettingActivity, so its
            // extras go along.
            final Intent settingIntent = activity.getIntent();
            settingIntent.setClass(activity, MainSettingActivity.class);
            activity.startActivity(settingIntent);
            break;
        }
    }
}
