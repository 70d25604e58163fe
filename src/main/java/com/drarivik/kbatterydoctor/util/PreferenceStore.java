/*
 * Process-wide wrapper over the app's default SharedPreferences, with typed getters and setters
 * for battery readings, power-saving mode choices, scores, trial and install flags, and per-mode
 * device settings. getInstance builds one store lazily from the first Context it receives and
 * hands out that same object afterwards. Every accessor goes through the one preferences field:
 * getters pass a fallback for absent keys, and setters open an Editor and commit at once. Per-mode
 * settings use a key prefix plus the mode number, and removeIndexSettings clears a group of them
 * in one commit. Several one-shot methods read a flag and flip it on first use.
 */
package com.drarivik.kbatterydoctor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

public final class PreferenceStore {
    /**
     * Set lazily by getInstance and never cleared, so the Context of the first call decides which
     * preferences every later caller shares.
     */
    private static PreferenceStore instance;
    /**
     * Default preferences of the first Context passed to getInstance; every getter and setter
     * below reads or writes through this one object.
     */
    private final SharedPreferences preferences;
    // Held here, since the preferences keep their listeners only weakly.
    private final PreferenceChangeListener changeListener;

    /**
     * A static synchronized method already holds the PreferenceStore.class lock, and the inner
     * block takes that same lock again, which Java allows because monitors are reentrant. Only the
     * first call builds the store, and the contexts of later calls are ignored.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        PreferenceStore preferenceStore;
        synchronized (PreferenceStore.class) {
            if (instance == null) {
                instance = new PreferenceStore(context);
            }
            preferenceStore = instance;
        }
        return preferenceStore;
    }

    private PreferenceStore(Context context) {
        // getDefaultSharedPreferences picks the package's default preferences file, so any Context
        // of the app leads to the same stored values.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The listener is built before it is registered, so it already refers to this store when
        // the preferences first call it; its callback body is empty, so changes trigger nothing.
        changeListener = new PreferenceChangeListener(this);
        preferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    public final void clearFirstInstallDialog() {
        // Each setter opens its own Editor and commits it. commit() writes synchronously on the
        // calling thread, and its boolean result is dropped here, so the caller never learns
        // whether the write succeeded.
        Editor editor = preferences.edit();
        // This only ever stores false; isFirstInstallDialog keeps reading true until this runs.
        editor.putBoolean("isFirstInstallDialog", false);
        editor.commit();
    }

    public final void setLowModePosition(int pos) {
        Editor editor = preferences.edit();
        editor.putInt("low_mode_position", pos);
        editor.commit();
    }

    public final void setScreenWidth(int screen_width) {
        Editor editor = preferences.edit();
        editor.putInt("screen_width", screen_width);
        editor.commit();
    }

    public final void setScreenHeight(int screen_height) {
        Editor editor = preferences.edit();
        // The key is spelled "screen_heigth", and getScreenHeight reads the same spelling;
        // changing it on only one side would leave stored heights unreadable.
        editor.putInt("screen_heigth", screen_height);
        editor.commit();
    }

    public final void setScreenDensity(float screen_density) {
        Editor editor = preferences.edit();
        editor.putFloat("screen_density", screen_density);
        editor.commit();
    }

    public final void setPluggedStatus(int value) {
        Editor editor = preferences.edit();
        editor.putInt("plugged_status", value);
        editor.commit();
    }

    public final void setBatteryLevel(int value) {
        Editor editor = preferences.edit();
        editor.putInt("battery_level", value);
        editor.commit();
    }

    public final void setBatteryStatus(int value) {
        Editor editor = preferences.edit();
        editor.putInt("battery_status", value);
        editor.commit();
    }

    public final void setBatteryAvailableTime(float value) {
        Editor editor = preferences.edit();
        editor.putFloat("battery_available_time", value);
        editor.commit();
    }

    public final void setBatteryNextPhase(long value) {
        Editor editor = preferences.edit();
        editor.putLong("battery_next_phase", value);
        editor.commit();
    }

    public final void setBatteryExtendStartTime(long value) {
        Editor editor = preferences.edit();
        editor.putLong("battery_extend_start_time", value);
        editor.commit();
    }

    public final void setAfterFullTimeLength(long value) {
        Editor editor = preferences.edit();
        editor.putLong("after_full_time_length", value);
        editor.commit();
    }

    public final void setBatteryRemainLength(float value) {
    	Editor editor = preferences.edit();
        editor.putFloat("battery_remain_length", value);
        editor.commit();
    }
    
    public final void setMasterSyncAutoMatically(int mode, boolean isEnabled) {
        Editor editor = preferences.edit();
        // Per-mode keys join a prefix and the mode number, so each mode keeps its own value; for
        // example, mode 3 gives "master_sync_auto_matically_3".
        editor.putBoolean("master_sync_auto_matically_" + mode, isEnabled);
        editor.commit();
    }

    /**
     * Stores under "screen_brightness_mode_" + mode. getScreenBrightnessMode(int, int) reads the same
     * key back.
     */
    public final void setScreenBrightnessMode(int mode, int brightnessMode) {
        Editor editor = preferences.edit();
        editor.putInt("screen_brightness_mode_" + mode, brightnessMode);
        editor.commit();
    }

    public final void setScreenBrightness(int mode, int brightness) {
        Editor editor = preferences.edit();
        // The value must stay an int, because getScreenBrightness reads it with getInt, and
        // SharedPreferences throws ClassCastException when another type sits under the key.
        editor.putInt("screen_brightness_" + mode, brightness);
        editor.commit();
    }

    public final void setScreenOffTimeout(int mode, int screen_off_timeout) {
        Editor editor = preferences.edit();
        editor.putInt("screen_off_timeout_" + mode, screen_off_timeout);
        editor.commit();
    }

    public final void setWifiSetting(int mode, int enabled) {
        Editor editor = preferences.edit();
        // The value is stored as an int, which is why getWifiSetting(int, boolean) checks the
        // stored type before reading, while getWifiSetting(int, int) reads the raw code.
        editor.putInt("wifi_setting_" + mode, enabled);
        editor.commit();
    }

    public final void setBluetoothSetting(int mode, boolean on) {
        Editor editor = preferences.edit();
        editor.putBoolean("bluetooth_setting_" + mode, on);
        editor.commit();
    }

    public final void setMobileData(int mode, boolean mobileDataEnaled) {
        Editor editor = preferences.edit();
        // The "mobile_data_" + mode key is not among the keys that removeIndexSettings clears, so
        // it outlives that call.
        editor.putBoolean("mobile_data_" + mode, mobileDataEnaled);
        editor.commit();
    }

    public final void setVibrateMode(int mode, int value) {
        Editor editor = preferences.edit();
        // Any non-zero int stored here makes isVibrateMode(mode) return true.
        editor.putInt("vibrate_mode_" + mode, value);
        editor.commit();
    }

    public final void setFeedBack(int mode, boolean value) {
        Editor editor = preferences.edit();
        editor.putBoolean("feed_back_" + mode, value);
        editor.commit();
    }

    /**
     * The default is true, so the very first call returns true and stores false; every later call
     * then returns false without writing.
     */
    public final boolean consumeFirstInstall() {
        boolean isFirst = preferences.getBoolean("isFirstInstall", true);
        if (isFirst) {
            Editor editor = preferences.edit();
            editor.putBoolean("isFirstInstall", false);
            editor.commit();
        }
        return isFirst;
    }

    /**
     * Same one-shot pattern as consumeFirstInstall, applied to "PRE_MemClean_defValue": it returns
     * true once, then false.
     */
    public final boolean consumePreMemCleanDefault() {
        boolean preDefault = preferences.getBoolean("PRE_MemClean_defValue", true);
        if (preDefault) {
            Editor editor = preferences.edit();
            editor.putBoolean("PRE_MemClean_defValue", false);
            editor.commit();
        }
        return preDefault;
    }

    /**
     * This is the inverted one-shot. The flag defaults to false, so the first call returns false
     * and stores true, and later calls return true without writing.
     */
    public final boolean consumeGuideShow() {
        boolean isGuideShow = preferences.getBoolean("isGuideShow", false);
        if (!isGuideShow) {
            Editor editor = preferences.edit();
            editor.putBoolean("isGuideShow", true);
            editor.commit();
        }
        return isGuideShow;
    }

    /**
     * Each override-install flag has its own key, so this method and consumeThirdOverrideInstall
     * each return true exactly once, independently of each other and of consumeFirstInstall.
     */
    public final boolean consumeSecondOverrideInstall() {
        boolean isSecond = preferences.getBoolean("isSecondOverrideInstall", true);
        if (isSecond) {
            Editor editor = preferences.edit();
            editor.putBoolean("isSecondOverrideInstall", false);
            editor.commit();
        }
        return isSecond;
    }

    public final boolean consumeThirdOverrideInstall() {
        boolean isThird = preferences.getBoolean("isThirdOverrideInstall", true);
        if (isThird) {
            Editor editor = preferences.edit();
            editor.putBoolean("isThirdOverrideInstall", false);
            editor.commit();
        }
        return isThird;
    }

    /**
     * Returns "1" when the key is absent or holds "1", and then stores "0"; any other stored
     * string comes back unchanged with no write. For example, the first call gives "1" and the
     * second gives "0".
     */
    public final String takeIsNewer() {
        String isNewer = preferences.getString("isNewer", "1");
        if ("1".equals(isNewer)) {
            Editor editor = preferences.edit();
            editor.putString("isNewer", "0");
            editor.commit();
        }
        return isNewer;
    }

    /**
     * Stores false under the key that isScreenLockMemoryClean reads; no method in this class
     * stores true there.
     */
    public final void clearScreenLockMemoryClean() {
        Editor editor = preferences.edit();
        editor.putBoolean("screen_lock_memory_clean", false);
        editor.commit();
    }

    public final void setLowModeLevel(int pos) {
        Editor editor = preferences.edit();
        editor.putInt("low_mode_level", pos);
        editor.commit();
    }

    public final void setLowModeName(String modeName) {
        Editor editor = preferences.edit();
        // Under SharedPreferences rules, putting a null string removes the key, so getLowModeName
        // would then return the caller's default.
        editor.putString("low_mode_name", modeName);
        editor.commit();
    }

    public final void setThirdModePosition(int position) {
        Editor editor = preferences.edit();
        editor.putInt("third_mode_position", position);
        editor.commit();
    }

    public final void setThirdModeName(String modeName) {
        Editor editor = preferences.edit();
        editor.putString("third_mode_name", modeName);
        editor.commit();
    }

    /**
     * Returns 0 until setScreenWidth has run, which looks the same as a stored 0; height and
     * density fall back to 0 in the same way.
     */
    public final int getScreenWidth() {
        return preferences.getInt("screen_width", 0);
    }

    public final int getScreenHeight() {
        return preferences.getInt("screen_heigth", 0);
    }

    public final float getScreenDensity() {
        return preferences.getFloat("screen_density", 0.0f);
    }

    public final int getPluggedStatus() {
        return preferences.getInt("plugged_status", 0);
    }

    /**
     * The caller's default is used only while no level has been stored; once a level is set, it
     * always wins.
     */
    public final int getBatteryLevel(int defaultValue) {
        return preferences.getInt("battery_level", defaultValue);
    }

    public final int getBatteryStatus(int defaultValue) {
        return preferences.getInt("battery_status", defaultValue);
    }

    public final float getBatteryAvailableTime() {
        return preferences.getFloat("battery_available_time", 0.0f);
    }

    public final long getBatteryNextPhase() {
        return preferences.getLong("battery_next_phase", 0);
    }

    public final long getBatteryExtendStartTime() {
        return preferences.getLong("battery_extend_start_time", 0);
    }

    public final long getAfterFullTimeLength() {
        return preferences.getLong("after_full_time_length", 0);
    }

    public final float getBatteryRemainLength() {
        return preferences.getFloat("battery_remain_length", 0.0f);
    }
    
    /**
     * Builds the same key that setScreenBrightness writes, because StringBuilder and +
     * concatenation give identical strings; for example, mode 1 reads "screen_brightness_1".
     */
    public final int getScreenBrightness(int mode, int defaultValue) {
        return preferences.getInt(new StringBuilder().append("screen_brightness_").append(mode).toString(), defaultValue);
    }

    public final int getScreenOffTimeout(int mode, int defaultValue) {
        return preferences.getInt(new StringBuilder().append("screen_off_timeout_").append(mode).toString(), defaultValue);
    }

    public final int getWifiSetting(int mode, int defaultValue) {
        return preferences.getInt(new StringBuilder().append("wifi_setting_").append(mode).toString(), defaultValue);
    }

    /**
     * An absent key reads as false; a value of another type under the key would make getBoolean
     * throw.
     */
    public final boolean getBluetoothSetting(int mode) {
        return preferences.getBoolean(new StringBuilder().append("bluetooth_setting_").append(mode).toString(), false);
    }

    /**
     * Reads the brightness-mode key written by setScreenBrightnessMode(int, int), not the float density
     * key.
     */
    public final int getScreenBrightnessMode(int mode, int defaultValue) {
        return preferences.getInt(new StringBuilder().append("screen_brightness_mode_").append(mode).toString(), defaultValue);
    }

    /**
     * setWifiSetting(int, int) stores a state code, 0 for on and 2 for off; any code but 2 reads
     * as on. A boolean stored under the key is read as it is.
     */
    public final boolean getWifiSetting(int mode, boolean defaultValue) {
        // getAll() exposes the raw stored object so that its type can be checked first, since
        // calling getBoolean on an Integer entry would throw ClassCastException.
        Object stored = preferences.getAll().get(new StringBuilder().append("wifi_setting_").append(mode).toString());
        if (stored instanceof Integer) {
            // Trace: an Integer 2 gives 2 != 2, which is false; an Integer 0 or 5 gives true.
            return ((Integer) stored).intValue() != 2;
        }
        // This is reached when the key is absent, which returns defaultValue, or when it holds a
        // Boolean, which is returned as it is.
        return preferences.getBoolean(new StringBuilder().append("wifi_setting_").append(mode).toString(), defaultValue);
    }

    public final boolean getMobileData(int mode, boolean defaultValue) {
        return preferences.getBoolean(new StringBuilder().append("mobile_data_").append(mode).toString(), defaultValue);
    }

    public final boolean isVibrateMode(int mode) {
        // Example: a stored 1 or -1 gives true, while a stored 0 or a missing key gives false.
        return preferences.getInt(new StringBuilder().append("vibrate_mode_").append(mode).toString(), 0) != 0;
    }

    public final boolean isFeedback(int mode) {
        return preferences.getBoolean(new StringBuilder().append("feed_back_").append(mode).toString(), false);
    }

    public final boolean getMasterSyncAutoMatically(int mode) {
        return preferences.getBoolean(new StringBuilder().append("master_sync_auto_matically_").append(mode).toString(), false);
    }

    public final boolean isFirstInstallDialog() {
        return preferences.getBoolean("isFirstInstallDialog", true);
    }

    public final long getTrialStartTime() {
        return preferences.getLong("trial_start_time", 0);
    }

    /**
     * An unset score reads as 5.0, the same value that setScore caps at, so an unset score and a
     * capped one cannot be told apart.
     */
    public final float getScore() {
        return preferences.getFloat("score", 5.0f);
    }

    public final int getScoreTip() {
        return preferences.getInt("SCORE_TIP", 0);
    }

    public final float getScoreBase() {
        return preferences.getFloat("score_base", 5.0f);
    }

    public final String getScoreDate(String defValue) {
        String PreDate;
        // The literal string "null" marks an unset date. When the key is absent or holds "null",
        // defValue is stored and returned, so the first caller's default becomes the saved date.
        // For example, an unset key read with "a" stores and returns "a"; a later call with "b"
        // still returns "a".
        if ("null".equals(preferences.getString("score_date", "null"))) {
        	PreDate = defValue;
            setScoreDate(PreDate);
        } else {
        	// The key exists at this point, so defValue goes unused and the stored date is
        	// returned.
        	PreDate = preferences.getString("score_date", defValue);
        }
        return PreDate;
    }

    public final long getReportActiveTime() {
        return preferences.getLong("report_active_time", 0L);
    }

    public final void setReportActiveTime(long value) {
        Editor editor = preferences.edit();
        editor.putLong("report_active_time", value);
        editor.commit();
    }

    public final int getLowModePosition(int defaultValue) {
        return preferences.getInt("low_mode_position", defaultValue);
    }

    public final int getLowModeLevel(int defaultValue) {
        return preferences.getInt("low_mode_level", defaultValue);
    }

    public final String getLowModeName(String defaultValue) {
        return preferences.getString("low_mode_name", defaultValue);
    }

    public final int getThirdModePosition() {
        return preferences.getInt("third_mode_position", 2);
    }

    public final String getThirdModeName(String defaultValue) {
        return preferences.getString("third_mode_name", defaultValue);
    }

    public final String getRunningStatus() {
        // An unset status reads as the four-character string "null", not a null reference, so a
        // null check will not detect it.
        return preferences.getString("running_status", "null");
    }

    public final void setRunningStatus(String status) {
        Editor editor = preferences.edit();
        editor.putString("running_status", status);
        editor.commit();
    }

    public final boolean isShortcutInstalled() {
        return preferences.getBoolean("shortcut_installed", false);
    }

    public final String getVerSn() {
        // Returns an empty string until setVerSn stores a value.
        return preferences.getString("ver_sn", "");
    }

    public final boolean isTrialOverdueStatus() {
        return preferences.getBoolean("trial_overdue_status", false);
    }

    public final int getMemclnExtTime() {
        return preferences.getInt("memcln_ext_time", 0);
    }

    /**
     * The id is created on first read. When the stored value is absent or empty, a random UUID
     * with its four hyphens removed (32 hex characters) is stored and returned, and later calls
     * get that same id back.
     */
    public final String getKbdUuid() {
        String kbdUuid = preferences.getString("kbd_uuid", "");
        if (TextUtils.isEmpty(kbdUuid)) {
            kbdUuid = UUID.randomUUID().toString().replaceAll("-", "");
            Editor editor = preferences.edit();
            editor.putString("kbd_uuid", kbdUuid);
            editor.commit();
        }
        return kbdUuid;
    }

    public final String getFirstRunDate() {
        // The null default together with TextUtils.isEmpty treats absent and empty dates alike.
        // Either way, the string DateUtils.formatNow returns for the given pattern is stored once
        // and returned from then on.
        String firstRunDate = preferences.getString("FirstRunDate", null);
        if (TextUtils.isEmpty(firstRunDate)) {
            firstRunDate = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
            Editor editor = preferences.edit();
            editor.putString("FirstRunDate", firstRunDate);
            editor.commit();
        }
        return firstRunDate;
    }

    public final int getAnalysisChargeEstimate() {
        return preferences.getInt("analysis_charge_estimate", 0);
    }

    public final void setAnalysisChargeEstimate(int time) {
        Editor editor = preferences.edit();
        editor.putInt("analysis_charge_estimate", time);
        editor.commit();
    }

    public final void setScoreTip(int value) {
        Editor editor = preferences.edit();
        editor.putInt("SCORE_TIP", value);
        editor.commit();
    }

    public final void setScoreDate(String value) {
        Editor editor = preferences.edit();
        editor.putString("score_date", value);
        editor.commit();
    }

    public final void setTrialOverdueStatus(boolean value) {
        Editor editor = preferences.edit();
        editor.putBoolean("trial_overdue_status", value);
        editor.commit();
    }

    public final void setShortcutInstalled() {
        Editor editor = preferences.edit();
        editor.putBoolean("shortcut_installed", true);
        editor.commit();
    }

    public final void setTrialStartTime(long value) {
        Editor editor = preferences.edit();
        editor.putLong("trial_start_time", value);
        editor.commit();
    }

    public final void setStartTime(long value) {
        Editor editor = preferences.edit();
        // No method in this class reads "start_time" back.
        editor.putLong("start_time", value);
        editor.commit();
    }

    public final void setScore(float value) {
        float score = value;
        // Values at or above 5 are stored as 5, and lower values, negatives included, go in
        // unchanged. For example, 7.5 stores 5.0 and 4.2 stores 4.2; NaN fails the >= test and is
        // stored as it is.
        if (value >= 5) {
            score = 5;
        }
        Editor editor = preferences.edit();
        editor.putFloat("score", score);
        editor.commit();
    }

    public final void setScoreBase(float value) {
        float scoreBase = value;
        // Same cap at 5 as setScore, here applied to "score_base".
        if (value >= 5) {
            scoreBase = 5;
        }
        Editor editor = preferences.edit();
        editor.putFloat("score_base", scoreBase);
        editor.commit();
    }

    public final String getCurrentSavingMode(String defaultValue) {
        return preferences.getString("current_saving_mode", defaultValue);
    }

    public final void setCurrentSavingMode(String currentSavingMode) {
        Editor editor = preferences.edit();
        editor.putString("current_saving_mode", currentSavingMode);
        editor.commit();
    }

    public final void setOpenLowMode(boolean isOpen) {
        Editor editor = preferences.edit();
        editor.putBoolean("isopen_low_mode", isOpen);
        editor.commit();
    }

    public final boolean isOpenLowMode() {
        // Defaults to true, so low mode reads as open until setOpenLowMode(false) is stored.
        return preferences.getBoolean("isopen_low_mode", true);
    }

    public final void setAdShow(boolean value, String adName) {
        Editor editor = preferences.edit();
        // The key is "AD_SHOW_" + adName. String concatenation turns a null adName into
        // "AD_SHOW_null", and isAdShow builds the key the same way, so the two still match.
        editor.putBoolean("AD_SHOW_" + adName, value);
        editor.commit();
    }

    public final boolean isAdShow(String adName) {
        return preferences.getBoolean("AD_SHOW_" + adName, false);
    }

    public final String getServiceStartupVersion(String defaultValue) {
        return preferences.getString("ServiceStartupVersion", defaultValue);
    }

    public final void setServiceStartupVersion(Context context) {
        Editor editor = preferences.edit();
        // Stores whatever SystemInfo.getVersionName returns for this context;
        // getServiceStartupVersion reads it back from "ServiceStartupVersion".
        editor.putString("ServiceStartupVersion", SystemInfo.getVersionName(context));
        editor.commit();
    }

    public final long getLastBugFeedTime() {
        return preferences.getLong("LastBugFeedTime", 0);
    }

    public final void setLastBugFeedTime(long time) {
        Editor editor = preferences.edit();
        editor.putLong("LastBugFeedTime", time);
        editor.commit();
    }

    public final int getLastBugFeedCount() {
        return preferences.getInt("LastBugFeedCount", 0);
    }

    public final void setLastBugFeedCount(int count) {
        Editor editor = preferences.edit();
        editor.putInt("LastBugFeedCount", count);
        editor.commit();
    }

    /**
     * Removes eight per-mode keys for one mode, so their getters fall back to their defaults
     * afterwards. For example, mode 2 removes "screen_brightness_2", "wifi_setting_2" and the
     * rest; the mode's "mobile_data_" key is not touched.
     */
    public final void removeIndexSettings(int mode) {
        Editor editor = preferences.edit();
        editor.remove("screen_brightness_mode_" + mode);
        editor.remove("screen_brightness_" + mode);
        editor.remove("screen_off_timeout_" + mode);
        editor.remove("wifi_setting_" + mode);
        editor.remove("bluetooth_setting_" + mode);
        editor.remove("master_sync_auto_matically_" + mode);
        editor.remove("vibrate_mode_" + mode);
        editor.remove("feed_back_" + mode);
        // One commit covers all the removals, so they reach storage together rather than one by
        // one.
        editor.commit();
    }

    public final void setInitWhiteAppList() {
        Editor editor = preferences.edit();
        // Only ever stores true; isInitWhiteAppList reads false until this runs.
        editor.putBoolean("init_white_app_list", true);
        editor.commit();
    }

    public final void setVerSn(String sn) {
        Editor editor = preferences.edit();
        editor.putString("ver_sn", sn);
        editor.commit();
    }

    public final void setMemclnExtTime(int time) {
        Editor editor = preferences.edit();
        editor.putInt("memcln_ext_time", time);
        editor.commit();
    }

    public final boolean isAutoUpdate() {
        return preferences.getBoolean("preferences_auto_update", true);
    }

    public final boolean isAutoStartup() {
        return preferences.getBoolean("preferences_auto_startup", true);
    }

    public final boolean isAutoSaver() {
        return preferences.getBoolean("preferences_auto_saver", false);
    }

    public final boolean isShowPlugNotify() {
        return preferences.getBoolean("SHOW_PLUG_NOTIFY", false);
    }

    public final void setShowPlugNotify(boolean showPlugNotify) {
        Editor editor = preferences.edit();
        editor.putBoolean("SHOW_PLUG_NOTIFY", showPlugNotify);
        editor.commit();
    }

    public final boolean isChangingDoneNotification() {
        return preferences.getBoolean("changing_done_notification", true);
    }

    public final boolean isChangingNotification() {
        return preferences.getBoolean("changing_notification", true);
    }

    public final boolean isLowBatteryNotification() {
        return preferences.getBoolean("low_battery_notification", true);
    }

    public final boolean isShowBatteryIcon() {
        return preferences.getBoolean("notificationbar_show_battery_icon", true);
    }

    public final int getSleepModePosition(int defaultValue) {
        return preferences.getInt("sleep_mode_position", defaultValue);
    }

    public final void setSleepModePosition(int position) {
        Editor editor = preferences.edit();
        editor.putInt("sleep_mode_position", position);
        editor.commit();
    }

    public final String getSleepModeName(String defaultValue) {
        return preferences.getString("sleep_mode_name", defaultValue);
    }

    public final void setSleepModeName(String modeName) {
        Editor editor = preferences.edit();
        editor.putString("sleep_mode_name", modeName);
        editor.commit();
    }

    public final int getSleepModeStartTime() {
        // Returns 1320 while unset, without storing it; setSleepModeStartTime replaces it.
        return preferences.getInt("sleep_mode_start_time", 1320);
    }

    public final void setSleepModeStartTime(int time) {
        Editor editor = preferences.edit();
        editor.putInt("sleep_mode_start_time", time);
        editor.commit();
    }

    public final int getSleepModeEndTime() {
        // Returns 420 while unset, without storing it; setSleepModeEndTime replaces it.
        return preferences.getInt("sleep_mode_end_time", 420);
    }

    public final void setSleepModeEndTime(int time) {
        Editor editor = preferences.edit();
        editor.putInt("sleep_mode_end_time", time);
        editor.commit();
    }

    public final int getTempLowModePosition() {
        return preferences.getInt("temp_low_mode_position", 0);
    }

    public final void setTempLowModePosition(int time) {
        Editor editor = preferences.edit();
        editor.putInt("temp_low_mode_position", time);
        editor.commit();
    }

    public final String getTempLowModeName(String defaultValue) {
        return preferences.getString("temp_low_mode_name", defaultValue);
    }

    public final void setTempLowModeName(String modeName) {
        Editor editor = preferences.edit();
        editor.putString("temp_low_mode_name", modeName);
        editor.commit();
    }

    public final int getTempSleepModePosition(int defaultValue) {
        return preferences.getInt("temp_sleep_mode_position", defaultValue);
    }

    public final void setTempSleepModePosition(int position) {
        Editor editor = preferences.edit();
        editor.putInt("temp_sleep_mode_position", position);
        editor.commit();
    }

    public final String getTempSleepModeName(String defaultValue) {
        return preferences.getString("temp_sleep_mode_name", defaultValue);
    }

    public final void setTempSleepModeName(String modeName) {
        Editor editor = preferences.edit();
        editor.putString("temp_sleep_mode_name", modeName);
        editor.commit();
    }

    public final boolean isLowModeSwitch() {
        return preferences.getBoolean("low_mode_switch", false);
    }

    public final void setLowModeSwitch(boolean b) {
        Editor editor = preferences.edit();
        editor.putBoolean("low_mode_switch", b);
        editor.commit();
    }

    public final boolean isSleepModeSwitch() {
        return preferences.getBoolean("sleep_mode_switch", false);
    }

    public final void setSleepModeSwitch(boolean b) {
        Editor editor = preferences.edit();
        editor.putBoolean("sleep_mode_switch", b);
        editor.commit();
    }

    public final boolean isPhoneLowModeSwitch() {
        return preferences.getBoolean("phone_low_mode_switch", false);
    }

    public final void setPhoneLowModeSwitch(boolean b) {
        Editor editor = preferences.edit();
        editor.putBoolean("phone_low_mode_switch", b);
        editor.commit();
    }

    public final boolean isScreenTimeoutIntelModeSwitch() {
        return preferences.getBoolean("screen_timeout_intel_mode_switch", false);
    }

    public final void setScreenTimeoutIntelModeSwitch(boolean b) {
        Editor editor = preferences.edit();
        editor.putBoolean("screen_timeout_intel_mode_switch", b);
        editor.commit();
    }

    public final boolean isWifiIntelModeSwitch() {
        return preferences.getBoolean("wifi_intel_mode_switch", false);
    }

    public final void setWifiIntelModeSwitch(boolean b) {
        Editor editor = preferences.edit();
        editor.putBoolean("wifi_intel_mode_switch", b);
        editor.commit();
    }

    public final boolean isBluetoothIntelModeSwitch() {
        return preferences.getBoolean("bluetooth_intel_mode_switch", false);
    }

    public final void setBluetoothIntelModeSwitch(boolean b) {
        Editor editor = preferences.edit();
        editor.putBoolean("bluetooth_intel_mode_switch", b);
        editor.commit();
    }

    public final boolean isScreenLockMemoryClean() {
        return preferences.getBoolean("screen_lock_memory_clean", false);
    }

    public final long getOptimizationInterval() {
        // Defaults to 1 while unset; setOptimizationInterval stores the value it is given under
        // the same key.
        return preferences.getLong("optimization_interval", 1L);
    }

    /**
     * Percent scale of the standby estimate in the mode dialog (100 = as estimated).
     */
    public final int getStandbyFactor(int defaultValue) {
        return preferences.getInt("standby_factor", defaultValue);
    }

    public final void setOptimizationInterval(long millis) {
        Editor editor = preferences.edit();
        editor.putLong("optimization_interval", millis);
        editor.commit();
    }

    /**
     * When a mode was last switched to or saved.
     */
    public final void setModeChangeTime(long time) {
        Editor editor = preferences.edit();
        // No getter in this class reads "mode_change_time".
        editor.putLong("mode_change_time", time);
        editor.commit();
    }

    public final int getMemCleanProcessCount() {
        return preferences.getInt("mem_clean_process_count", 0);
    }

    public final void setMemCleanProcessCount(int count) {
        Editor editor = preferences.edit();
        editor.putInt("mem_clean_process_count", count);
        editor.commit();
    }

    public final long getMemCleanTime(long time) {
        // The argument serves only as the fallback for an unset key and is never stored.
        return preferences.getLong("mem_clean_time", time);
    }

    public final void setMemCleanTime(long time) {
        Editor editor = preferences.edit();
        editor.putLong("mem_clean_time", time);
        editor.commit();
    }

    public final boolean isInitWhiteAppList() {
        return preferences.getBoolean("init_white_app_list", false);
    }

    public final String getCustomUserModeList() {
        // Returns an empty string while unset; otherwise it returns exactly the string that
        // setCustomUserModeList last stored.
        return preferences.getString("custom_user_mode_list", "");
    }

    public final void setCustomUserModeList(String list) {
        Editor editor = preferences.edit();
        editor.putString("custom_user_mode_list", list);
        editor.commit();
    }

    public final int getCustomUserModeSelectedIndex(int defaultValue) {
        return preferences.getInt("custom_user_mode_selected_index", defaultValue);
    }

    public final void setCustomUserModeSelectedIndex(int selectedIndex) {
        Editor editor = preferences.edit();
        editor.putInt("custom_user_mode_selected_index", selectedIndex);
        editor.commit();
    }

    public final String getMemoryCleanWhiteList() {
        return preferences.getString("memory_clean_white_list", "");
    }

    public final void setMemoryCleanWhiteList(String list) {
        Editor editor = preferences.edit();
        editor.putString("memory_clean_white_list", list);
        editor.commit();
    }

    public final long getBluetoothMonitorStartTime() {
        return preferences.getLong("bluetooth_monitor_start_time", 0L);
    }

    public final void setBluetoothMonitorStartTime(long time) {
        Editor editor = preferences.edit();
        editor.putLong("bluetooth_monitor_start_time", time);
        editor.commit();
    }

    public final long getWifiMonitorStartTime() {
        return preferences.getLong("wifi_monitor_start_time", 0L);
    }

    public final void setWifiMonitorStartTime(long time) {
        Editor editor = preferences.edit();
        editor.putLong("wifi_monitor_start_time", time);
        editor.commit();
    }

    public final long getPhoneSignalHighStartTime() {
        // With no stored value, the current time is returned and not saved, so each call gives a
        // fresh timestamp until setPhoneSignalHighStartTime stores one. The getter and setter
        // share the spelling "phone_singal_high_start_time".
        return preferences.getLong("phone_singal_high_start_time", System.currentTimeMillis());
    }

    public final void setPhoneSignalHighStartTime(long time) {
        Editor editor = preferences.edit();
        editor.putLong("phone_singal_high_start_time", time);
        editor.commit();
    }

    public final long getPhoneSignalLowStartTime() {
        // Same current-time fallback as the high-signal getter, read from
        // "phone_singal_low_start_time".
        return preferences.getLong("phone_singal_low_start_time", System.currentTimeMillis());
    }

    public final void setPhoneSignalLowStartTime(long time) {
        Editor editor = preferences.edit();
        editor.putLong("phone_singal_low_start_time", time);
        editor.commit();
    }

    public final boolean isCurrentPhoneState() {
        return preferences.getBoolean("current_phone_state", false);
    }

    public final void setCurrentPhoneState(boolean currentPhoneState) {
        Editor editor = preferences.edit();
        editor.putBoolean("current_phone_state", currentPhoneState);
        editor.commit();
    }

    public final boolean isSwitchOffLine() {
        return preferences.getBoolean("switch_off_line", false);
    }

    public final void setSwitchOffLine(boolean switchOffLine) {
        Editor editor = preferences.edit();
        editor.putBoolean("switch_off_line", switchOffLine);
        editor.commit();
    }

    public final long getCompleteCircleChargingInterval(long defaultValue) {
        return preferences.getLong("complete_circle_charging_interval", defaultValue);
    }

    public final void setCompleteCircleChargingInterval(long interval) {
        Editor editor = preferences.edit();
        editor.putLong("complete_circle_charging_interval", interval);
        editor.commit();
    }

    public final boolean isUploadBatteryLevel() {
        // Defaults to true; disableUploadBatteryLevel is the only method here that changes it, and
        // only to false.
        return preferences.getBoolean("upload_batterylevel", true);
    }

    public final void disableUploadBatteryLevel() {
        Editor editor = preferences.edit();
        editor.putBoolean("upload_batterylevel", false);
        editor.commit();
    }

    public final boolean isExitFlag() {
        return preferences.getBoolean("exit_flag", false);
    }

    public final void setExitFlag() {
        // Only ever stores true; no method in this class clears "exit_flag".
        Editor editor = preferences.edit();
        editor.putBoolean("exit_flag", true);
        editor.commit();
    }

    public final boolean isClkWigtOpt1() {
        return preferences.getBoolean("CLK_WIGT_OPT_1", false);
    }

    public final void setClkWigtOpt1(boolean clkWigtOpt) {
        Editor editor = preferences.edit();
        editor.putBoolean("CLK_WIGT_OPT_1", clkWigtOpt);
        editor.commit();
    }

    public final boolean isClkWigtSot1() {
        return preferences.getBoolean("CLK_WIGT_SOT_1", false);
    }

    public final boolean isAvailableTimeTip() {
        // Defaults to true until clearAvailableTimeTip stores false; isBackPending and
        // clearBackPending work the same way with "BACK_PENDING".
        return preferences.getBoolean("AVAILABLE_TIME_TIP", true);
    }

    public final void clearAvailableTimeTip() {
        Editor editor = preferences.edit();
        editor.putBoolean("AVAILABLE_TIME_TIP", false);
        editor.commit();
    }

    public final boolean isBackPending() {
        return preferences.getBoolean("BACK_PENDING", true);
    }

    public final void clearBackPending() {
        Editor editor = preferences.edit();
        editor.putBoolean("BACK_PENDING", false);
        editor.commit();
    }

    public final void setClkWigtSot1(boolean clkWigtSot) {
        // Pairs with isClkWigtSot1 on "CLK_WIGT_SOT_1"; setClkWigtOpt1 writes the separate
        // "CLK_WIGT_OPT_1" key.
        Editor editor = preferences.edit();
        editor.putBoolean("CLK_WIGT_SOT_1", clkWigtSot);
        editor.commit();
    }
}
