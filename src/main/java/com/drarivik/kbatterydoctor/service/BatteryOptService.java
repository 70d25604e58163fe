/*
 * Keeps the home-screen battery widget current and runs its one-tap memory clean, gated by license
 * state. Each start needs a valid trial or a retail serial that activates with result 1; otherwise
 * the license status activity opens and the service stops. An accepted start reloads the battery
 * level, registers the battery receiver and, by the intent's type extra, cleans memory, redraws
 * the widget or does nothing; a redraw pushes a fresh RemoteViews to every BatteryOptWidget.
 */
package com.drarivik.kbatterydoctor.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.BatteryTabActivity;
import com.drarivik.kbatterydoctor.LicStatusActivity;
import com.drarivik.kbatterydoctor.receiver.BatteryOptWidget;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.LicenseManager;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.IOException;
import java.io.InputStream;

public class BatteryOptService extends Service {

    private BatteryOptReceiver batteryReceiver = new BatteryOptReceiver(this);
    PreferenceStore settings;
    /**
     * Package-private; in this class only batteryLevel is assigned, from preferences in
     * handleServiceIntent and by the zero-to-one clamp in updateWidget.
     */
    int batteryLevel;
    boolean charging = true;
    float remainingMinutes;
    /**
     * 0 until onStart runs; 1 for a valid trial, otherwise the retail activation result.
     */
    private int licenseStatus = 0;

    void updateWidget(Context context) {

        // PendingIntent
        Intent cleanIntent = new Intent(context, BatteryOptService.class);
        cleanIntent.putExtra("battery_opt_service_type", "battery_opt_service_type_clear");
        PendingIntent cleanPendingIntent = PendingIntent.getService(context, 0, cleanIntent, 0);

        Intent openIntent = new Intent(context, BatteryTabActivity.class);
        openIntent.setAction("CLICK_OPT_BATTERY");
        PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0, openIntent, 0);

        Intent savingModeIntent = new Intent(context, BatteryTabActivity.class);
        savingModeIntent.setAction("go_saving_mode");
        // Same request code 0 as the open intent, but a different action keeps the two
        // PendingIntents distinct, since extras alone would not separate them.
        PendingIntent savingModePendingIntent = PendingIntent.getActivity(context, 0, savingModeIntent, 0);

        // Set click event binding
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.battery_opt_widget);
        views.setOnClickPendingIntent(R.id.battery_framelayout, openPendingIntent);
        views.setOnClickPendingIntent(R.id.onekey_button, cleanPendingIntent);
        views.setOnClickPendingIntent(R.id.change_mode_layout, savingModePendingIntent);
        views.setTextViewText(R.id.battery_percent,
                getString(R.string.percentage_value, batteryLevel));
        int resId = R.drawable.battery_widget_bkg_green;
        // 0 to 20 gives red, 21 to 50 orange, and anything else, including levels above 50 or
        // below 0, keeps green.
        if (batteryLevel >= 0 && batteryLevel <= 20) {
            resId = R.drawable.battery_widget_bkg_red;
        } else if ((20 < batteryLevel) && (batteryLevel <= 50)) {
            resId = R.drawable.battery_widget_bkg_orange;
        }
        InputStream rawStream = context.getResources().openRawResource(resId);
        Bitmap sourceBitmap = BitmapFactory.decodeStream(rawStream);
        try {
            rawStream.close();
        } catch (IOException e) {
        }
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();
        // Level 0 is stored back as 1 so the bar's width scale is not multiplied by zero; the
        // field keeps 1 afterwards.
        if (batteryLevel == 0)
            batteryLevel = 1;
        // 处理图片的缩放
        float xTimes = ((74 * DeviceUtils.getScreenDensity(context) * batteryLevel) / 100)
                / bitmapWidth;
        float yTimes = ((52 * DeviceUtils.getScreenDensity(context)) / bitmapHeight);
        // The bar is scaled to 74 × density × level / 100 pixels wide and 52 × density high, so at
        // level 50 and density 2 it targets 74 by 104 pixels.
        Matrix ma = new Matrix();
        ma.postScale(xTimes, yTimes);
        Bitmap newSourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, bitmapWidth, bitmapHeight,
                ma, true);
        // 设置图片
        views.setImageViewBitmap(R.id.battery_vertical_volume, newSourceBitmap);
        if (charging) {
            views.setImageViewResource(R.id.widget_battery_anim, R.drawable.battery_widget_bkg_dot5);
            views.setViewVisibility(R.id.widget_battery_anim, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.widget_battery_anim, View.GONE);
        }

        // Remaining minutes are truncated and split: 135.7 gives 135, that is 2 h 15 min, drawn as
        // digits 0 2 1 5.
        int hour_minutes = (int) remainingMinutes;
        int hours = hour_minutes / 60;
        int minutes = hour_minutes % 60;
        // Set the time image bitmap
        if (hours < 10) {

            views.setImageViewResource(R.id.hour_tens_digit, R.drawable.widget_high_digit_0);
            views.setImageViewResource(R.id.hour_single_digit, getDigitDrawable(hours));
        } else {
            // For 10 to 99 hours the first two characters of the decimal string are the tens and
            // units digits.
            String str = String.valueOf(hours);
            int tensDigit = Integer.parseInt(str.substring(0, 1));
            int unitDigit = Integer.parseInt(str.substring(1, 2));

            views.setImageViewResource(R.id.hour_tens_digit, getDigitDrawable(tensDigit));
            views.setImageViewResource(R.id.hour_single_digit, getDigitDrawable(unitDigit));
        }
        if (minutes < 10) {

            views.setImageViewResource(R.id.min_tens_digit, R.drawable.widget_high_digit_0);
            views.setImageViewResource(R.id.min_single_digit, getDigitDrawable(minutes));
        } else {
            // Reached only for 10 or more minutes; from a non-negative total these are at most 59,
            // so two characters are always present.
            String str = String.valueOf(minutes);
            int tensDigit = Integer.parseInt(str.substring(0, 1));
            int unitDigit = Integer.parseInt(str.substring(1, 2));

            views.setImageViewResource(R.id.min_tens_digit, getDigitDrawable(tensDigit));
            views.setImageViewResource(R.id.min_single_digit, getDigitDrawable(unitDigit));
        }

        // While charging the label shows the charge-time text; otherwise the current saving mode
        // name, or the default mode name if none is stored.
        if ((charging)) {
            views.setTextViewText(R.id.current_mode,
                    getString(R.string.widget_charge_left_time));
        } else {
            views.setTextViewText(R.id.current_mode,
                    settings.getCurrentSavingMode(getString(R.string.defualt_mode)));
        }
        // This just updates the visual components.
        ComponentName component = new ComponentName(context, BatteryOptWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updating by provider component replaces the views on every placed instance of
        // BatteryOptWidget.
        manager.updateAppWidget(component, views);
    }

    /**
     * Maps one digit to its image; 0 and any value outside 1 to 9, negatives included, fall back
     * to the 0 image.
     */
    private static int getDigitDrawable(int digit) {
        int res = R.drawable.widget_high_digit_0;
        switch (digit) {
        case 1:
            res = R.drawable.widget_high_digit_1;
            break;
        case 2:
            res = R.drawable.widget_high_digit_2;
            break;
        case 3:
            res = R.drawable.widget_high_digit_3;
            break;
        case 4:
            res = R.drawable.widget_high_digit_4;
            break;
        case 5:
            res = R.drawable.widget_high_digit_5;
            break;
        case 6:
            res = R.drawable.widget_high_digit_6;
            break;
        case 7:
            res = R.drawable.widget_high_digit_7;
            break;
        case 8:
            res = R.drawable.widget_high_digit_8;
            break;
        case 9:
            res = R.drawable.widget_high_digit_9;
            break;
        default:
            break;
        }
        return res;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Set here because the system runs onCreate before the first onStart, and
        // handleServiceIntent reads settings.
        settings = PreferenceStore.getInstance(getApplicationContext());

    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered only when a start registered it (trial, or the retail
        // license activated with status 1).
        if (licenseStatus == 1) {
            if (batteryReceiver != null) {
                batteryReceiver.unregister(getApplicationContext());
            }
        }
        super.onDestroy();

    }

    @Override
    public void onStart(Intent intent, int startId) {

        PreferenceStore ps = PreferenceStore.getInstance(this);
        String status = ps.getRunningStatus();

        // Only the exact strings trial_valid and retail_valid can proceed; any other status, or an
        // activation result other than 1, falls through to the license screen.
        if (TextUtils.equals(status, "trial_valid")) {
            licenseStatus = 1;
            handleServiceIntent(intent);
            return;
        } else if (TextUtils.equals(status, "retail_valid")) {
            String sn = ps.getVerSn();
            licenseStatus = LicenseManager.getInstance(getApplicationContext()).activate(sn);
            if (licenseStatus == 1) {
                handleServiceIntent(intent);
                return;
            }
        }
        Intent i = new Intent(this, LicStatusActivity.class);
        // NEW_TASK is needed to start an activity from a service context; the service then stops
        // itself, so no widget work runs.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        stopSelf();

    }

    private void handleServiceIntent(Intent intent) {
        // Level defaults to 50 when none is stored; the receiver is registered on every accepted
        // start, before the intent is read.
        batteryLevel = settings.getBatteryLevel(50);
        batteryReceiver.register(getApplicationContext());
        // A null intent skips the type check and goes straight to a widget redraw.
        if (intent != null) {
            String type = intent.getStringExtra("battery_opt_service_type");
            if (type != null && type.equals("battery_opt_service_type_clear")) {
                Context context = getApplicationContext();
                // 杀掉后台进程
                DeviceUtils.killBackgroundProcesses(context);
                // 显示提示框
                int releasedCount = settings.getMemCleanProcessCount();
                if (releasedCount == 0) {
                    Toast.makeText(context, getString(R.string.memoryclean_result_0),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context,
                            getString(R.string.memoryclean_result, releasedCount),
                            Toast.LENGTH_LONG).show();
                }
                DeviceUtils.reportClick(context, "CLICK_OPTCLEAN");
            } else {
                // The update type redraws and returns; any other or missing type returns without
                // redrawing.
                if (type != null && type.equals("battery_opt_service_type_update")) {
                    updateWidget(getApplicationContext());
                }
                return;
            }
        }
        updateWidget(getApplicationContext());
    }

}
