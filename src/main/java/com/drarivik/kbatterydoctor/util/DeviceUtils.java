/*
 * Static helpers that read and change device state through system settings, platform managers,
 * hidden telephony and connectivity methods, and battery files under /sys, plus app-side pieces
 * such as shortcuts, a channel tag, a device ID and a charge-time estimate. Most methods stand
 * alone and take their context, resolver or manager from the caller. Some share state through
 * PreferenceStore, for example the brightness clamp, the airplane-mode guard, the clean white list
 * and the charge estimate. The static whiteList and channelName fields hold state between calls.
 * getVibrateMode and disableSilentVibrate both depend on isMiuiLegacy, so the vibrate value one
 * writes is the value the other reads back.
 */
package com.drarivik.kbatterydoctor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.ServiceManager;
import android.provider.Settings.Secure;
import android.provider.Settings.SettingNotFoundException;
import android.provider.Settings.System;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.ITelephony.Stub;
import com.drarivik.kbatterydoctor.ShortcutWidgetMoreActivity;
import com.drarivik.kbatterydoctor.SleepInteModeActivity;
import com.drarivik.kbatterydoctor.SplashActivity;
import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecord;
import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecordDao;
import com.drarivik.kbatterydoctor.stat.StatReporter;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class DeviceUtils {
    /**
     * Reads the live density from the default display, not the value cached in PreferenceStore
     * that setScreenBrightness uses.
     */
    public static float getScreenDensity(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.density;
    }

    public static String decryptString(String key, String text) {
        String plain = null;
        try {
            // Undoes encryptString in reverse order: Base64-decode first, then DesCipher.decrypt
            // with the key's bytes in the platform default charset.
            plain = DesCipher.decrypt(Base64Util.decode(text), key.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plain;
    }

    /**
     * Adjusts a raw battery level by device. One model reports tenths above 100, for example 955
     * gives 95. Another model passes through unchanged. For the one manufacturer, the sysfs value
     * replaces the input.
     */
    public static int getBatteryLevel(int level) {
        if (Build.MODEL.equals("SCH-i909")) {
            if (level > 100) {
                return level / 10;
            }
            return level;
        } else if (Build.MODEL.trim().toUpperCase().contains("XT702")) {
            return level;
        } else {
            if (Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
                // The charge_counter file wins when it exists and is capped at 100. If it is
                // missing, the level the caller passed in is kept.
                File file = new File("/sys/class/power_supply/battery/charge_counter");
                if (file.exists()) {
                    String mystring = readFile(file);
                    if (Integer.parseInt(mystring) > 100) {
                        level = 100;
                    } else {
                        level = Integer.parseInt(mystring);
                    }
                }
                // Runs when charge_counter read as 0, or when it was missing and the caller passed
                // 0. In that case the capacity file is tried instead.
                if (level == 0) {
                    File capacitfile = new File("/sys/class/power_supply/battery/capacity");
                    if (capacitfile.exists()) {
                        String mystring = readFile(capacitfile);
                        if (Integer.parseInt(mystring) > 100) {
                            level = 100;
                        } else {
                            level = Integer.parseInt(mystring);
                        }
                    }
                }
            }
            return level;
        }
    }

    /**
     * Returns a value in [min, max], both ends included, with max given first. For example
     * randomInt(5, 2) calls nextInt(4), giving 0..3, and adds 2 to get 2..5. max must be at least
     * min, or nextInt gets a non-positive bound and throws.
     */
    public static int randomInt(int max, int min) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    public static int getScreenBrightness(ContentResolver contentResolver) {
        // Fallback used when the setting is missing or cannot be read.
        int screenBrightness = 77;
        try {
            screenBrightness = System.getInt(contentResolver, "screen_brightness");
        } catch (Exception e) {
        }
        return screenBrightness;
    }

    public static int getVibrateMode(AudioManager audioManager) {
        int vibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
        // Only on devices where isMiuiLegacy holds does the only-silent setting read back as 0
        // (off). This mirrors disableSilentVibrate, which writes only-silent on those devices to
        // mean "off".
        if (!isMiuiLegacy() || vibrateSetting != AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
            return vibrateSetting;
        }
        return 0;
    }

    /**
     * Reads the whole file as one string with CR and LF removed, so a sysfs value such as "85\n"
     * can go straight to Integer.parseInt. On an IOException it returns whatever was read so far,
     * which may be empty.
     */
    private static String readFile(File file) {
        InputStream inputStream = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            inputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            char[] buffer = new char[1024];
            while (true) {
                int numRead = inputStreamReader.read(buffer);
                if (numRead < 0) {
                    break;
                }
                // Only the first numRead chars of the buffer are valid on this pass. Earlier chars
                // left in the array must not be appended again.
                appendWithoutLineBreaks(numRead, buffer, stringBuilder);
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th2) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th2;
        }
        return stringBuilder.toString();
    }

    public static String encryptString(String key, String text) {
        String encoded = null;
        try {
            // Encrypts with DesCipher and Base64-encodes the bytes, so the result can travel as
            // text. Returns null if any step throws.
            encoded = Base64Util.encode(DesCipher.encrypt(text, key.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * Joins two-element {key, value} rows as key=value&..., and skips null rows or rows of any
     * other length. Only spaces are escaped, turned into '+' in keys and values alike. For example
     * {{"a","b c"},{"x","y"}} gives "a=b+c&x=y".
     */
    public static String buildQuery(String[][] strArr) {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        int length = strArr.length;
        while (i < length) {
            String[] strArr2 = strArr[i];
            if (!(strArr2 == null || strArr2.length != 2)) {
                stringBuilder.append(strArr2[0]).append('=').append(strArr2[1]).append('&');
            }
            i++;
        }
        // drop the trailing '&'
        if (stringBuilder.length() > 0) {
            // Runs only when at least one pair was appended, so an empty input gives an empty
            // string.
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        }
        length = stringBuilder.length();
        // Space replacement runs after joining, so no other character is encoded.
        for (i = 0; i < length; i++) {
            if (stringBuilder.charAt(i) == ' ') {
                stringBuilder.setCharAt(i, '+');
            }
        }
        return stringBuilder.toString();
    }

    public static void disableBluetooth() {
        // getDefaultAdapter returns null on devices without Bluetooth. The NullPointerException
        // that follows is caught below along with any other failure.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            bluetoothAdapter.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the first numChars of buffer into output, dropping line breaks.
     */
    private static void appendWithoutLineBreaks(int numChars, char[] buffer, StringBuilder output) {
        for (int i = 0; i < numChars; i++) {
            if (!(buffer[i] == '\n' || buffer[i] == '\r')) {
                output.append(buffer[i]);
            }
        }
    }

    /**
     * Sets brightness only for this activity's window, on the 0..1 scale. The system setting is
     * not touched.
     */
    public static void setActivityBrightness(Activity activity, int brightness) {
        // Values below 28 are raised to 28.
        int level = 28;
        if (brightness >= 28) {
            level = brightness;
        }
        // Uses the live display metrics of the activity, not the stored ones.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // larger low-density screens get a minimum of 51
        if ((dm.widthPixels >= 800 || dm.heightPixels > 480) && dm.density < 1.5f && level < 51) {
            // For example, brightness 40 on an 800x480 screen at density 1.0 is raised to 51,
            // which becomes 51/255 = 0.2 below.
            level = 51;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = ((float) level) / 255.0f;
        activity.getWindow().setAttributes(attributes);
    }

    public static void setScreenBrightnessMode(ContentResolver contentResolver, int mode) {
        System.putInt(contentResolver, "screen_brightness_mode", mode);
    }

    /**
     * Writes the system-wide setting only. Screen size and density come from PreferenceStore, not
     * the live display, so they must have been stored there before. Uses the same 28 and 51 floors
     * as the window version.
     */
    public static void setScreenBrightness(ContentResolver contentResolver, int brightness, Context context) {
        if (brightness < 28) {
            brightness = 28;
        }
        PreferenceStore ps = PreferenceStore.getInstance(context);
        float screenDensity = ps.getScreenDensity();
        int screenWidth = ps.getScreenWidth();
        int screenHeight = ps.getScreenHeight();
        if ((screenWidth >= 800 || screenHeight > 480) && screenDensity < 1.5f) {
            if (brightness < 51) {
                brightness = 51;
            }
        }
        System.putInt(contentResolver, "screen_brightness", brightness);
    }

    /**
     * Combines setScreenBrightness and setActivityBrightness. It writes the system setting and the
     * window value, using the live display metrics for the 51 floor.
     */
    public static void applyBrightness(ContentResolver contentResolver, Activity activity, int brightness) {
        if (brightness < 28) {
            brightness = 28;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if ((dm.widthPixels >= 800 || dm.heightPixels > 480) && dm.density < 1.5f) {
            if (brightness < 51) {
                brightness = 51;
            }
        }
        System.putInt(contentResolver, "screen_brightness", brightness);
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // 0.003921569 is 1/255, so this matches the level/255 scale of setActivityBrightness.
        attributes.screenBrightness = ((float) brightness) * 0.003921569f;
        activity.getWindow().setAttributes(attributes);
    }

    public static void setHapticFeedback(ContentResolver contentResolver, boolean enable) {
        System.putInt(contentResolver, "haptic_feedback_enabled", enable ? 1 : 0);
    }

    public static void setAirplaneMode(Context context, ContentResolver contentResolver, boolean enable) {
        // The change is skipped only when turning airplane mode on while both the isSwitchOffLine
        // and isCurrentPhoneState preferences are true. Turning it off always goes through.
        // forceAirplaneMode below never checks these preferences.
        if (!PreferenceStore.getInstance(context).isSwitchOffLine() || !PreferenceStore.getInstance(context).isCurrentPhoneState() || !enable) {
            System.putInt(contentResolver, "airplane_mode_on", enable ? 1 : 0);
            // The broadcast carries the new state in the "state" extra, so listeners learn the
            // setting just written.
            Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
            intent.putExtra("state", enable);
            context.sendBroadcast(intent);
        }
    }

    public static void reportClick(Context context, String str) {
        StatReporter.getInstance(context).reportClick(str);
    }

    public static void setWifiEnabled(Context context, boolean enable) {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enable);
    }

    /**
     * Sets vibrate-on for the ringer and marks vibrate_in_silent as on. disableSilentVibrate
     * undoes both.
     */
    public static void enableSilentVibrate(AudioManager audioManager, ContentResolver contentResolver) {
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
        System.putInt(contentResolver, "vibrate_in_silent", 1);
    }

    /**
     * Stores the entries from index 3 up to, but not including, the last one, joined by '|'. Lists
     * of 4 or fewer entries store an empty string. For example a 6-entry list a..f stores "d|e",
     * and a 5-entry list stores just its fourth entry.
     */
    public static void saveProcessNames(List list, PreferenceStore preferenceStore) {
        int num = list.size();
        StringBuffer names = new StringBuffer("");
        if (num > 4) {
            int i = 3;
            while (i < num - 1) {
                if (i == 3) {
                    names.append((String) list.get(i));
                } else {
                    names.append("|").append((String) list.get(i));
                }
                i++;
            }
            preferenceStore.setCustomUserModeList(names.toString());
            return;
        }
        preferenceStore.setCustomUserModeList("");
    }

    public static void setAutoSync(boolean sync) {
        ContentResolver.setMasterSyncAutomatically(sync);
    }

    /**
     * The getMobileDataEnabled method is looked up by reflection. If it is missing or the call
     * fails for any reason, the result is false.
     */
    public static boolean isMobileDataEnabled(ConnectivityManager connectivityManager) {
        boolean enable = false;
        try {
            return ((Boolean) ConnectivityManager.class.getMethod("getMobileDataEnabled").invoke(connectivityManager)).booleanValue();
        } catch (Exception e) {
            return enable;
        }
    }

    public static boolean setMobileDataEnabled(ConnectivityManager connectivityManager, boolean enable) {
        boolean result = false;
        try {
            // TelephonyManager switches it from Android 8; before, ConnectivityManager did.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((TelephonyManager) android.app.ActivityThread.currentApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(enable);
            } else {
                // The boolean setter is found by reflection with a primitive boolean parameter
                // type.
                ConnectivityManager.class.getMethod("setMobileDataEnabled", new Class[]{Boolean.TYPE}).invoke(connectivityManager, new Object[]{Boolean.valueOf(enable)});
            }
            // Reached only when neither call threw, so true means the request was issued, not that
            // data changed state.
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Applies only the first rule of getBatteryLevel, the tenths correction for one model, and
     * skips the sysfs reads.
     */
    public static int normalizeBatteryLevel(int value) {
        if (Build.MODEL.equals("SCH-i909")) {
            if (value > 100) {
                return value / 10;
            }
            return value;
        }
        return value;
    }

    public static int getScreenOffTimeout(ContentResolver contentResolver, int defaultValue) {
        try {
            // Keeps the caller's defaultValue when the setting does not exist.
            defaultValue = System.getInt(contentResolver, "screen_off_timeout");
        } catch (SettingNotFoundException e) {
        }
        return defaultValue;
    }

    public static void enableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            bluetoothAdapter.enable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAutoRotation(ContentResolver contentResolver, boolean enable) {
        System.putInt(contentResolver, "accelerometer_rotation", enable ? 1 : 0);
    }

    /**
     * Shared across calls and rebuilt from scratch at the start of every killBackgroundProcesses
     * run.
     */
    private static ArrayList whiteList = new ArrayList();

    /**
     * Restarts every running non-system package that is not white-listed, then records how many
     * restarts were issued and when. This app's own package is always white-listed first, then the
     * '|'-separated names stored in PreferenceStore are added without duplicates.
     */
    public static void killBackgroundProcesses(Context context) {
        whiteList.clear();
        whiteList.add(context.getPackageName());
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        String storedWhiteList = preferenceStore.getMemoryCleanWhiteList();
        if (!(storedWhiteList == null || storedWhiteList.equals(""))) {
            String[] wl = storedWhiteList.split("\\|");
            int i = 0;
            while (i < wl.length) {
                if (!whiteList.contains(wl[i])) {
                    whiteList.add(wl[i]);
                }
                i++;
            }
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Iterator<RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses().iterator();
        int i = 0;
        while (processList.hasNext()) {
            ApplicationInfo ai;
            RunningAppProcessInfo appProcess = processList.next();
            PackageManager packageManager = context.getPackageManager();
            try {
                // The process name is used as the package name. Processes whose name matches no
                // installed package throw NameNotFoundException and are skipped by the catch.
                ai = packageManager.getPackageInfo(appProcess.processName, PackageManager.GET_ACTIVITIES).applicationInfo;
                if (ai != null) {
                    // skip system apps (ApplicationInfo.FLAG_SYSTEM)
                    if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                        // The white list is checked against the process name from ApplicationInfo,
                        // which is also the name passed to restartPackage.
                        if (!whiteList.contains(ai.processName)) {
                            activityManager.restartPackage(ai.processName);
                            i++;
                        }
                    }
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The count covers only restart calls made, whether or not a process actually ended.
        preferenceStore.setMemCleanProcessCount(i);
        preferenceStore.setMemCleanTime(java.lang.System.currentTimeMillis());
    }

    public static void forceAirplaneMode(Context context, ContentResolver contentResolver, boolean enable) {
        // Writes airplane mode and broadcasts it with no preference check, unlike setAirplaneMode.
        System.putInt(contentResolver, "airplane_mode_on", enable ? 1 : 0);
        Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
        intent.putExtra("state", enable);
        context.sendBroadcast(intent);
    }

    public static void disableSilentVibrate(AudioManager audioManager, ContentResolver contentResolver) {
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
        System.putInt(contentResolver, "vibrate_in_silent", 0);
        // On devices where isMiuiLegacy holds, the ringer setting becomes only-silent instead of
        // off. getVibrateMode then reports 0 for that case.
        if (isMiuiLegacy()) {
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ONLY_SILENT);
        }
    }

    public static void setMobileDataConnection(boolean enable) {
        // Gets the telephony binder through hidden APIs. Any failure, including a null service, is
        // swallowed, so callers get no result either way.
        ITelephony phone = Stub.asInterface(ServiceManager.getService("phone"));
        try {
            if (enable) {
                phone.enableDataConnectivity(android.app.ActivityThread.currentOpPackageName());
                return;
            }
            phone.disableDataConnectivity(android.app.ActivityThread.currentOpPackageName());
        } catch (Exception e) {
        }
    }

    public static boolean isAutoBrightnessEnabled(ContentResolver contentResolver) {
        boolean autoMode = false;
        try {
            // Returns true only for the automatic mode. A missing setting leaves the result false.
            if (System.getInt(contentResolver, "screen_brightness_mode") == System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                autoMode = true;
            } else {
                autoMode = false;
            }
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
        return autoMode;
    }

    public static int getScreenBrightnessMode(ContentResolver contentResolver) {
        try {
            return System.getInt(contentResolver, "screen_brightness_mode");
        } catch (SettingNotFoundException e) {
            // A missing setting reads as 0, which is the platform's manual mode value.
            return 0;
        }
    }

    public static void setScreenOffTimeout(ContentResolver contentResolver, int screenOffTimeout) {
        // A null resolver makes this a silent no-op.
        if (contentResolver != null) {
            System.putInt(contentResolver, "screen_off_timeout", screenOffTimeout);
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Only the fully on state counts. Turning-on and turning-off states read as false.
            return bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
        } else {
            return false;
        }
    }

    public static boolean isWifiEnabled(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    public static void setMonitorHistory(ContentResolver contentResolver, int history) {
        System.putInt(contentResolver, "monitor_history", history);
    }

    public static boolean hasBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isHapticFeedbackEnabled(ContentResolver contentResolver) {
        // A missing setting defaults to 1, so haptic feedback reads as enabled.
        return System.getInt(contentResolver, "haptic_feedback_enabled", 1) == 1;
    }

    public static boolean isGpsEnabled(Context context) {
        String str = Secure.getString(context.getContentResolver(), "location_providers_allowed");
        // The setting holds a comma-separated provider list, and any entry containing "gps" counts
        // as enabled.
        return (str == null || !str.contains("gps")) ? false : true;
    }

    public static boolean isAutoSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static boolean isAutoRotationEnabled(ContentResolver contentResolver) {
        // A missing setting defaults to 0, so rotation reads as disabled.
        if (System.getInt(contentResolver, "accelerometer_rotation", 0) == 1) {
            return true;
        }
        return false;
    }

    public static boolean isBackgroundDataEnabled(Context context) {
        return ((ConnectivityManager) context.getSystemService("connectivity")).getBackgroundDataSetting();
    }

    /**
     * Reads the percentage straight from sysfs, choosing the file by manufacturer. Returns -1 when
     * that file is missing and caps values above 100 at 100.
     */
    public static int readBatteryPercent() {
        String filePath;
        if (Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
            filePath = "/sys/class/power_supply/battery/charge_counter";
        } else {
            filePath = "/sys/class/power_supply/battery/capacity";
        }
        int batteryCharge = -1;
        File file = new File(filePath);
        if (file.exists()) {
            batteryCharge = Integer.parseInt(readFile(file));
            if (batteryCharge > 100) {
                batteryCharge = 100;
            }
        }
        return batteryCharge;
    }

    /**
     * Replaces any earlier copy: the old file is deleted first, then the asset is copied in 1 KB
     * chunks. The caller must handle the IOException thrown if the asset or the target cannot be
     * opened.
     */
    public static void copyAntivirusDb(Context context) throws IOException {
        File fileDir = context.getFilesDir();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = new File(fileDir, "antivirus.db");
        if (file.exists()) {
            file.delete();
        }
        InputStream inputStream = context.getAssets().open("antivirus.db");
        OutputStream outputStream = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        while (true) {
            int length = inputStream.read(buffer);
            // Read returns -1 at end of stream, which ends the copy and closes both streams.
            if (length > 0) {
                outputStream.write(buffer, 0, length);
            } else {
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                return;
            }
        }
    }

    /**
     * A missing setting leaves the result false.
     */
    public static boolean isAirplaneModeOn(ContentResolver contentResolver) {
        boolean airplaneMode = false;
        try {
            airplaneMode = System.getInt(contentResolver, "airplane_mode_on") == 1;
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
        return airplaneMode;
    }

    /**
     * Maps the design-charge file to one of two fixed values. A reading of 3000 or more gives
     * 3300. Anything lower, or a missing file read as -1, gives 1780.
     */
    public static int getBatteryDesignCapacity() {
        File file = new File("/sys/class/power_supply/battery/charge_full_design");
        int chargeFullDesign = file.exists() ? Integer.parseInt(readFile(file)) : -1;
        if (chargeFullDesign >= 3000) {
            return 3300;
        }
        return 1780;
    }

    /**
     * A missing setting leaves the result false.
     */
    public static boolean isMonitorHistoryOn(ContentResolver contentResolver) {
        boolean enabled = false;
        try {
            enabled = System.getInt(contentResolver, "monitor_history") == 1;
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
        return enabled;
    }

    public static boolean isMobileDataConnected(Context context) {
        return ((TelephonyManager) context.getSystemService("phone")).getDataState() == TelephonyManager.DATA_CONNECTED;
    }

    /**
     * Formats the application display size as width*height, for example "480*800".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        return displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
    }

    public static void disableStayOnWhilePluggedIn(ContentResolver contentResolver) {
        System.putInt(contentResolver, "stay_on_while_plugged_in", 0);
    }

    /**
     * True only below SDK 14 on devices matching the build-ID or model checks. isMiuiIcsOrLater
     * covers 14 and up.
     */
    public static boolean isMiuiLegacy() {
        return ("MIUI".equals(Build.ID) || "MI-ONE Plus".endsWith(Build.MODEL)) && Build.VERSION.SDK_INT < 14;
    }

    /**
     * Always returns exactly 15 characters. It tries the telephony device ID, then "mac" plus the
     * Wi-Fi MAC with colons removed, then the stored UUID if it has at least 15 characters, and
     * last the fixed fallback.
     */
    public static String getDeviceId(Context context) {
        String deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            String macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            if (TextUtils.isEmpty(macAddress)) {
                String storedId = PreferenceStore.getInstance(context).getKbdUuid();
                if (!TextUtils.isEmpty(storedId) && storedId.length() >= 15) {
                    return storedId.substring(0, 15);
                }
                deviceId = "111111111111111";
            } else {
                // A MAC of 12 hex digits after removing colons gives "mac" plus 12 characters,
                // exactly 15.
                deviceId = "mac" + macAddress.replace(":", "");
            }
        }
        // pad or cut to 15 characters
        return deviceId != null && deviceId.length() >= 15 ? deviceId.substring(0, 15)
                : (deviceId + "111111111111111").substring(0, 15);
    }

    public static void enableStayOnWhilePluggedIn(ContentResolver contentResolver) {
        // The platform treats this setting as a bit mask of plug types, so 3 sets its two lowest
        // bits. disableStayOnWhilePluggedIn clears it with 0.
        System.putInt(contentResolver, "stay_on_while_plugged_in", 3);
    }

    public static boolean isMiuiIcsOrLater() {
        return ("MIUI".equals(Build.ID) || Build.MODEL.startsWith("MI-ONE")) && Build.VERSION.SDK_INT >= 14;
    }

    /**
     * Broader than isMiuiLegacy and isMiuiIcsOrLater, with no SDK version check.
     */
    public static boolean isMiuiDevice() {
        return Build.MANUFACTURER.contains("MIUI") || Build.ID.contains("MIUI") || Build.MODEL.contains("MIUI")
                || Build.MODEL.startsWith("MI-ONE");
    }

    /**
     * The ComponentName takes its package from the given context, so this checks whether this
     * app's own package carries FLAG_SYSTEM. A lookup failure reads as false.
     */
    public static boolean isSystemApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        ComponentName componentName = new ComponentName(context, applicationContext.getClass());
        boolean isSystem = false;
        try {
            isSystem = (context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (NameNotFoundException e) {
        }
        return isSystem;
    }

    /**
     * Same package lookup as isSystemApp, but it tests FLAG_DEBUGGABLE and swallows any exception
     * as false.
     */
    public static boolean isDebuggable(Context context) {
        Context applicationContext = context.getApplicationContext();
        ComponentName componentName = new ComponentName(context, applicationContext.getClass());
        boolean debuggable = false;
        try {
            debuggable = (applicationContext.getPackageManager().getPackageInfo(componentName.getPackageName(), 0).applicationInfo.flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return debuggable;
    }

    /**
     * Cache filled by the first getChannel call. Later calls return it without touching storage.
     */
    public static String channelName = "";

    /**
     * Resolves the channel once per process. It reads the text between the first '<' and the first
     * '>' in channelx.txt on external storage. If that fails, it falls back to the channelbase
     * string resource and writes it back as "<channel>".
     */
    public static String getChannel(Context context) {
        String channel;
        if (channelName.equals("")) {
            String channelBaseFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kbatterydoctor/";
            String channelFile = channelBaseFileName + "channelx.txt";
            new File(channelBaseFileName).mkdirs();
            File file = new File(channelFile);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] data = new byte[255];
                // Only the first 255 bytes are read, so the tag must sit within them.
                fis.read(data);
                String tmp = new String(data);
                int openIndex = tmp.indexOf("<");
                int closeIndex = tmp.indexOf(">");
                if (!(openIndex == -1 || closeIndex == -1)) {
                    // If '>' comes before '<', substring throws. The catch then falls through to
                    // the resource fallback, which overwrites the file.
                    channel = channelName = tmp.substring(openIndex + 1, closeIndex);
                    return channel;
                }
            } catch (Exception e2) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e3) {
                    }
                }
            }
            // no stored channel: fall back to the built-in one and store it
            channel = context.getString(R.string.channelbase);
            FileOutputStream fo = null;
            try {
                // Write failures are ignored. The fallback channel is still cached in channelName
                // for this process.
                fo = new FileOutputStream(file);
                fo.write(("<" + channel + ">").getBytes());
            } catch (Exception e5) {
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (Exception e6) {
                    }
                }
            }
            channelName = channel;
        } else {
            channel = channelName;
        }
        return channel;
    }

    /**
     * Reads the sleep-mode switch and its start and end times from PreferenceStore and hands them
     * to SleepInteModeActivity.scheduleSleepMode. The current time is passed as minutes since
     * midnight, for example 22:30 becomes 1350.
     */
    public static void scheduleSleepMode(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        int startTime = preferenceStore.getSleepModeStartTime();
        int endTime = preferenceStore.getSleepModeEndTime();
        Calendar calendar = Calendar.getInstance();
        // current time of day in minutes
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        SleepInteModeActivity.scheduleSleepMode(preferenceStore.isSleepModeSwitch(), alarmManager, context, startTime, endTime, now);
    }

    public static boolean isKeyguardLocked(Context context) {
        return ((KeyguardManager) context.getSystemService("keyguard")).inKeyguardRestrictedInputMode();
    }

    /**
     * Asks the launcher to add a shortcut opening ShortcutWidgetMoreActivity with the ShortCut
     * extra set to true. "duplicate" false asks the launcher not to add a second copy.
     */
    public static void createShortcutWidgetMore(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setClass(context, ShortcutWidgetMoreActivity.class);
        intent.putExtra("ShortCut", true);
        Intent addShortCutIntent = new Intent();
        addShortCutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        addShortCutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.kbattery_switcher));
        addShortCutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.short_cut_icon));
        addShortCutIntent.putExtra("duplicate", false);
        addShortCutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(addShortCutIntent);
    }

    /**
     * Same launcher broadcast as createShortcutWidgetMore, but it targets SplashActivity with the
     * app name and icon.
     */
    public static void createShortcut(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setClass(context, SplashActivity.class);
        Intent addShortCutIntent = new Intent();
        addShortCutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        addShortCutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.app_name));
        addShortCutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
        addShortCutIntent.putExtra("duplicate", false);
        addShortCutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(addShortCutIntent);
    }

    /**
     * Estimates full-charge minutes from the latest charge records and stores the result with
     * setAnalysisChargeEstimate. Seconds are zeroed on both timestamps. Each record adds its
     * charge time, less 15000 ms, divided by the percent it gained. For example, a start at 20%
     * and full 80 minutes later gives (4,800,000 − 15,000) / 80 = 59,812.5 ms per percent. Times
     * 100 and divided by 60,000, that stores 99.
     */
    public static void updateAverageChargeTime(Context context) {
        ArrayList<ChargeRecord> chargeRecords = new ChargeRecordDao(context).queryTopRecords();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        float totalTime = 0.0f;
        int count = chargeRecords.size();
        for (int i = 0; i < chargeRecords.size(); i++) {
            ChargeRecord cr = chargeRecords.get(i);
            int startLevel = cr.getStartLevel();
            try {
                Date startDate = sdf.parse(cr.getStartTime());
                Date endDate = sdf.parse(cr.getFullTime());
                Calendar startCal = Calendar.getInstance();
                startCal.setTimeInMillis(startDate.getTime());
                startCal.set(Calendar.SECOND, 0);
                long startTm = startCal.getTimeInMillis();
                Calendar endCal = Calendar.getInstance();
                endCal.setTimeInMillis(endDate.getTime());
                endCal.set(Calendar.SECOND, 0);
                // time per percent charged; 100 times its average is the time of a full charge
                totalTime += (endCal.getTimeInMillis() - startTm - 15000L) / (100.0f - startLevel);
            } catch (Exception e) {
                // A record whose start or full time does not parse is dropped from the average,
                // not counted as zero.
                count--;
            }
        }
        // When no record parses, the stored estimate is left unchanged.
        if (count > 0) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            preferenceStore.setAnalysisChargeEstimate((int) (100.0f * totalTime / 60000.0f / count));
        }
    }
}
