/*
 * Runs the app's main tabbed screen, and only after onCreate has passed the splash, trial or
 * license check. setupUi then builds five content tabs, a custom tab strip, and a screen-saver
 * drawer that shows the clock and the remaining charge time. On first start or after an upgrade it
 * also rewrites the stored power modes, and it starts a silent update check on a background
 * thread. Update checks share updateChecker, updateInProgress and updateManager. The dialogs they
 * lead to are built in onCreateDialog by numeric id and refreshed in onPrepareDialog. The battery
 * receiver is registered in setupUi and unregistered in onDestroy.
 */
package com.drarivik.kbatterydoctor;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.animatetab.AnimateTabActivity;
import com.drarivik.kbatterydoctor.animatetab.AnimateTabHost;
import com.drarivik.kbatterydoctor.animatetab.AnimateTabListener;
import com.drarivik.kbatterydoctor.update.UpdateException;
import com.drarivik.kbatterydoctor.powermanager.PowerUsageSummaryListActivity;
import com.drarivik.kbatterydoctor.service.BatteryOptService;
import com.drarivik.kbatterydoctor.service.KBatteryDoctorService;
import com.drarivik.kbatterydoctor.tools.ToolsActivity;
import com.drarivik.kbatterydoctor.ui.MyAlertDialog;
import com.drarivik.kbatterydoctor.ui.SlidingDrawerExtends;
import com.drarivik.kbatterydoctor.ui.TabLinearLayout;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.LicenseManager;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor.util.ProgressDialogHelper;
import com.drarivik.kbatterydoctor.util.SystemInfo;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fields without private are reachable from the same-package helper classes that are built with
 * this, such as the listeners and handlers created below.
 */
public class BatteryTabActivity extends AnimateTabActivity {
    /**
     * Assigned only in setupUi, so it stays null when onCreate sends the user to LicStatusActivity
     * instead.
     */
    SlidingDrawerExtends screenSaverDrawer;
    /**
     * Consulted only while the drawer is open, in dispatchTouchEvent.
     */
    private GestureDetector gestureDetector;
    ImageView heartbitImage;
    TranslateAnimation heartbeatAnimation;
    TextView chargingDoneView;
    private TextView dateView;
    private TextView weekView;
    private TextView hoursView;
    private TextView minutesView;
    TextView levelView;

    int selectedIndex;
    View tipView;
    boolean tipDismissed;
    boolean receiverRegistered;

    TabLinearLayout tabLayout;
    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;
    private LinearLayout tab3Layout;
    private LinearLayout tab4Layout;
    private LinearLayout tab5Layout;
    /**
     * Holds one icon per strip entry, indexed 0 to 4 in the same order as tab1 to tab5 and the
     * tabs added in setupUi; pressedTabIcons must keep the same order.
     */
    int[] normalTabIcons = {
            R.drawable.battery_tab_icon01_normal,
            R.drawable.battery_tab_icon02_normal,
            R.drawable.battery_tab_icon03_normal,
            R.drawable.battery_tab_icon07_normal,
            R.drawable.battery_tab_icon04_normal
    };
    int[] pressedTabIcons = {
            R.drawable.battery_tab_icon01_pressed,
            R.drawable.battery_tab_icon02_pressed,
            R.drawable.battery_tab_icon03_pressed,
            R.drawable.battery_tab_icon07_pressed,
            R.drawable.battery_tab_icon04_pressed
    };
    /**
     * Read by updateDateTime, which drops the fractional minutes before formatting.
     */
    float chargingRemainMinutes;
    PreferenceStore settings;
    float batteryCapacity;
    /**
     * Shows a progress dialog only for checks the user starts through checkForUpdate; the startup
     * check in setupUi runs without it.
     */
    ProgressDialogHelper updateManager = new ProgressDialogHelper();
    int[] feedbackIcons;
    String[] feedbackWays;
    /**
     * Starts true and is cleared in setupUi when the package lookup fails; it picks the feedback
     * arrays and gates the share menu item.
     */
    boolean gmailInstalled = true;
    DownloadProgressListener updateListener = null;
    /**
     * Set true whenever a check thread is started; while it is true, both start paths do nothing.
     */
    boolean updateInProgress = false;
    /**
     * Created lazily and reused across checks; dialog 2 reads its message and softUpdate, so it
     * must exist before that dialog is shown.
     */
    UpdateCheckTask updateChecker = null;
    private AudioManager audioManager;
    Intent launchIntent;
    boolean firstRun = true;
    /**
     * Registered at the end of setupUi and unregistered in onDestroy.
     */
    private BatteryTabReceiver batteryReceiver = new BatteryTabReceiver(this);
    boolean pendingStart = false;
    
    // Maps a mode index of the old mode list to its place in the new one
    private static int remapModeIndex(int position) {
        // Old 3 and above move up by two (3 to 5, 4 to 6), old 2 becomes 1, and old 0 and 1 move
        // up by three to 3 and 4; callers filter out -1 before calling.
        if (position >= 3) {
            position += 2;
        } else {
            if (position == 2) {
                position = 1;
            } else if (position <= 1) {
                position += 3;
            }
        }

        return position;
    }

	/**
	 * Stops both background services through the given context; being static, it needs no instance
	 * of this activity.
	 */
	public static void stopBackgroundServices(Context context){
        Intent i = new Intent(context, KBatteryDoctorService.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.stopService(i);
        
        i = new Intent(context, BatteryOptService.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.stopService(i);
	}
	
    /**
     * Rewrites each stored position (custom selection, low, sleep, temporary sleep) through
     * remapModeIndex and stores the name found at the new index; a stored -1 means unset and is
     * left alone. For example, a low position of 1 becomes 4, and the low mode name becomes
     * modeNames.get(4). modeNames must already be in the new order and long enough for every
     * remapped index.
     */
    private void applyModeSettings(List<String> modeNames) {
        int position = settings.getCustomUserModeSelectedIndex(-1);
        if (position != -1) {
            position = remapModeIndex(position);
            settings.setCustomUserModeSelectedIndex(position);
            settings.setCurrentSavingMode(modeNames.get(position));
        }

        position = settings.getLowModePosition(-1);
        if (position != -1) {
            position = remapModeIndex(position);
            settings.setLowModePosition(position);
            settings.setLowModeName(modeNames.get(position));
        }

        position = settings.getSleepModePosition(-1);
        if (position != -1) {
            position = remapModeIndex(position);
            settings.setSleepModePosition(position);
            settings.setSleepModeName(modeNames.get(position));
        }

        position = settings.getTempSleepModePosition(-1);
        if (position != -1) {
            position = remapModeIndex(position);
            settings.setTempSleepModePosition(position);
            settings.setTempSleepModeName(modeNames.get(position));
        }
    }

    private AnimateTabListener tabChangeListener = new TabChangeListener(this);

    Handler refreshHandler = new TabRefreshHandler(this);

    Runnable refreshRunnable = new TabRefreshRunnable(this);
    Handler downloadResultHandler = new UpdateResultHandler(this);

    Handler updateHandler = new DialogHandler(this);

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the drawer is open, an event the gesture detector reports as handled is turned
        // into ACTION_CANCEL, so child views drop the touch instead of acting on it. It is still
        // passed to super so that the view tree receives the cancel.
        if (screenSaverDrawer.isOpened() && gestureDetector.onTouchEvent(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Builds the screen and runs first-start work; most fields used later in this class are
     * assigned only here.
     */
    private void setupUi() {
        Intent intent = getIntent();
        // A launch with the action intent_action is counted as a notification click.
        if (intent != null && "intent_action".equals(intent.getAction())) {
            DeviceUtils.reportClick(getApplicationContext(), "CLICK_NOTIF");
        }

        gestureDetector = new GestureDetector(new TabGestureListener(this));
        screenSaverDrawer = (SlidingDrawerExtends)findViewById(R.id.sliding_screen_saver);
        // The drawer starts hidden behind the tabs.
        screenSaverDrawer.setVisibility(View.GONE);
        screenSaverDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
        screenSaverDrawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
        dateView = (TextView)findViewById(R.id.date);
        hoursView = (TextView)findViewById(R.id.hours);
        minutesView = (TextView)findViewById(R.id.minutes);
        weekView = (TextView)findViewById(R.id.week);
        levelView = (TextView)findViewById(R.id.level);
        heartbitImage = (ImageView)findViewById(R.id.heartbit);
        chargingDoneView = (TextView)findViewById(R.id.charging_done);
        // The heartbeat slides from x -50 to 460 at a constant y over 2300 ms; -1 repeats it
        // forever, and RESTART starts each cycle from the left again.
        heartbeatAnimation = new TranslateAnimation(-50, 460, heartbitImage.getHeight(), heartbitImage.getHeight());
        heartbeatAnimation.setDuration(2300);
        heartbeatAnimation.setRepeatCount(-1);
        heartbeatAnimation.setRepeatMode(TranslateAnimation.RESTART);
        // Fills the clock and charging views at once so they are not blank before the first
        // refresh.
        updateDateTime();

        // Tabs are added as status, charging, saving mode, power usage and tools; this order must
        // match tab1 to tab5 and the icon arrays, and the tag strings are what setCurrentTabByTag
        // uses elsewhere in this class.
        AnimateTabHost host = getTabHost();

        Intent intentBatteryStatus = new Intent().setClass(this, BatteryStatusActivity.class);
        AnimateTabHost.TabSpec statusTab;
        statusTab = host.newTabSpec("tab_battery_status")
                .setIndicator(getString(R.string.battery_status))
                .setContent(intentBatteryStatus);
        host.addTab(statusTab);

        Intent intentBatteryChargeInfo = new Intent().setClass(this, BatteryChargingActivity.class);
        AnimateTabHost.TabSpec chargingTab = host.newTabSpec("tab_battery_charging")
                .setIndicator(getString(R.string.battery_charging))
                .setContent(intentBatteryChargeInfo);
        host.addTab(chargingTab);

        Intent intentSavingMode = new Intent().setClass(this, SavingModeActivity.class);
        AnimateTabHost.TabSpec savingModeTab = host.newTabSpec("tab_saving_mode")
                .setIndicator(getString(R.string.saving_mode))
                .setContent(intentSavingMode);
        host.addTab(savingModeTab);

        Intent intentPowerUsage = new Intent().setClass(this, PowerUsageSummaryListActivity.class);
        AnimateTabHost.TabSpec powerUsageTab = host.newTabSpec("tab_power_usage")
                .setIndicator(getString(R.string.power_usage))
                .setContent(intentPowerUsage);
        host.addTab(powerUsageTab);

        Intent intentSetting = new Intent().setClass(this, ToolsActivity.class);
        AnimateTabHost.TabSpec settingTab = host.newTabSpec("tab_setting")
                .setIndicator(getString(R.string.tools))
                .setContent(intentSetting);
        host.addTab(settingTab);

        host.setOnTabChangedListener(tabChangeListener);

        // Assigned only here, which is why selectSavingModeTab checks it for null.
        tabLayout = (TabLinearLayout)findViewById(R.id.tab_linearlayout);
        tipView = findViewById(R.id.tab_tip);
        tipView.setOnClickListener(new TipDismissListener(this));

        tab1Layout = (LinearLayout)findViewById(R.id.tab1);
        tab1Layout.setOnClickListener(new StatusTabClickListener(this));
        tab2Layout = (LinearLayout)findViewById(R.id.tab2);
        tab2Layout.setOnClickListener(new ChargingTabClickListener(this));
        tab3Layout = (LinearLayout)findViewById(R.id.tab3);
        tab3Layout.setOnClickListener(new SavingModeTabClickListener(this));
        tab4Layout = (LinearLayout)findViewById(R.id.tab4);
        tab4Layout.setOnClickListener(new PowerUsageClickListener(this));
        tab5Layout = (LinearLayout)findViewById(R.id.tab5);
        // Each strip entry is a LinearLayout whose child 0 is the icon and child 1 the label;
        // below, the first entry is drawn pressed because the status tab is current at start.
        tab5Layout.setOnClickListener(new SettingClickListener(this));

        ((ImageView)tab1Layout.getChildAt(0)).setImageResource(pressedTabIcons[0]);
        ((TextView)tab1Layout.getChildAt(1)).setTextColor(getResources().getColor(R.color.tab_pressed_font_color));

        // Must be assigned before initDefaultSettings and applyModeSettings run, since both read
        // it.
        settings = PreferenceStore.getInstance(getApplicationContext());
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Migrate the saved modes after a fresh install or an upgrade
        if (settings.consumeFirstInstall()) {
            initDefaultSettings();

            settings.consumeSecondOverrideInstall();
        } else if (settings.consumeSecondOverrideInstall()) {
            if (!settings.consumeThirdOverrideInstall()) {
                // The custom list is one pipe-separated string; the empty check matters because
                // splitting an empty string yields one empty element, not an empty array.
                List<String> modeNames = new ArrayList<String>();
                String modeNameString = settings.getCustomUserModeList();
                if (!"".equals(modeNameString)) {
                    String[] array = modeNameString.split("\\|");
                    for (int i = 0; i < array.length; ++i) {
                        modeNames.add(array[i]);
                    }
                }

                // Pairs i+2 with i for i from size+3 down to 4, then the fixed pairs (5,3), (4,1)
                // and (3,0). These match remapModeIndex, which sends old 0, 1, 3 and 4 to 3, 4, 5
                // and 6. With two saved names, the loop makes (7,5) and (6,4).
                for (int i = modeNames.size() + 3; i > 3; --i) {
                    PowerModeHelper.copyModeSettings(settings, i + 2, i);
                }
                PowerModeHelper.copyModeSettings(settings, 5, 3);
                // Each add(0, ...) pushes to the front, so after the last one the order is super,
                // clock, defualt, origin_super, origin_normal, origin_defualt, then the saved
                // names, with add_mode at the end.
                modeNames.add(0, getString(R.string.origin_defualt_mode));
                PowerModeHelper.copyModeSettings(settings, 4, 1);
                modeNames.add(0, getString(R.string.origin_normal_mode));
                PowerModeHelper.copyModeSettings(settings, 3, 0);
                modeNames.add(0, getString(R.string.origin_super_mode));

                modeNames.add(0, getString(R.string.defualt_mode));
                modeNames.add(0, getString(R.string.clock_mode));
                modeNames.add(0, getString(R.string.super_mode));
                modeNames.add(getString(R.string.add_mode));

                // Saves the rebuilt list, then writes default slots 0 to 2 before remapping the
                // positions against it.
                DeviceUtils.saveProcessNames(modeNames, settings);
                initDefaultSettings();
                applyModeSettings(modeNames);

                // A selected index above 1 becomes the third-mode position, and the stored
                // third-mode name is written back with defualt_mode as fallback. Otherwise the
                // third mode is set to position 2, named defualt_mode, when the list holds fewer
                // than five names.
                int index = settings.getCustomUserModeSelectedIndex(-1);
                if (index > 1) {
                    settings.setThirdModePosition(index);
                    settings.setThirdModeName(settings.getThirdModeName(getString(R.string.defualt_mode)));
                } else {
                    if (modeNames.size() < 5) {
                        settings.setThirdModePosition(2);
                        settings.setThirdModeName(getString(R.string.defualt_mode));
                    }
                }

                // Index 1 after the remap means old index 2 was selected, since remapModeIndex
                // sends 2 to 1; the user is told with a toast.
                if (settings.getCustomUserModeSelectedIndex(-1) == 1) {
                    Toast.makeText(getApplicationContext(), R.string.ori_mode_change, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Same rebuild with one fixed slot fewer.
                List<String> modeNames = new ArrayList<String>();
                String modeNameString = settings.getCustomUserModeList();
                if (!"".equals(modeNameString)) {
                    String[] array = modeNameString.split("\\|");
                    for (int i = 0; i < array.length; ++i) {
                        modeNames.add(array[i]);
                    }
                }

                // Pairs i+2 with i for i from size+2 down to 3, then (4,1) and (3,0). The
                // resulting list is super, clock, defualt, oriori_super, origin_normal, the saved
                // names, then add_mode.
                for (int i = modeNames.size() + 2; i > 2; --i) {
                    PowerModeHelper.copyModeSettings(settings, i + 2, i);
                }
                PowerModeHelper.copyModeSettings(settings, 4, 1);
                modeNames.add(0, getString(R.string.origin_normal_mode));
                PowerModeHelper.copyModeSettings(settings, 3, 0);
                modeNames.add(0, getString(R.string.oriori_super_mode));

                modeNames.add(0, getString(R.string.defualt_mode));
                modeNames.add(0, getString(R.string.clock_mode));
                modeNames.add(0, getString(R.string.super_mode));
                modeNames.add(getString(R.string.add_mode));

                DeviceUtils.saveProcessNames(modeNames, settings);
                initDefaultSettings();
                applyModeSettings(modeNames);

                // Same third-mode rule as the other upgrade branch.
                int index = settings.getCustomUserModeSelectedIndex(-1);
                if (index > 1) {
                    settings.setThirdModePosition(index);
                    settings.setThirdModeName(settings.getThirdModeName(getString(R.string.defualt_mode)));
                } else {
                    if (modeNames.size() < 5) {
                        settings.setThirdModePosition(2);
                        settings.setThirdModeName(getString(R.string.defualt_mode));
                    }
                }
            }
        }

        if (settings.isFirstInstallDialog()) {
            settings.clearFirstInstallDialog();
        }

        // Handle feedback
        try {
            // Looks up the named package only to learn whether it is installed;
            // NameNotFoundException clears gmailInstalled, and the returned info is never read.
            getPackageManager().getPackageInfo("com.google.android.gm",
                    PackageManager.GET_GIDS);
        } catch (PackageManager.NameNotFoundException e) {
            gmailInstalled = false;
        }

        // Dialogs 6 and 7 size their adapters from feedbackIcons.length, so this choice decides
        // how many entries those dialogs list.
        if (gmailInstalled) {
            feedbackIcons = new int[] {
                R.drawable.gmail_logo
            };
            feedbackWays = getResources().getStringArray(R.array.feedback_ways_with_gmail);
        } else {
            feedbackIcons = new int[] {
                R.drawable.icon
            };
            feedbackWays = getResources().getStringArray(R.array.feedback_ways);
        }

        // Battery capacity
        batteryCapacity = DisplayUtil.getBatteryCapacity(getApplicationContext());

        // Check for update
        try {
            // Never runs; keeps the checked exception declared for the catch below
            if (false) {
                throw (UpdateException) null;
            }
            // The startup check runs with silent set and no progress dialog, unlike
            // checkForUpdate. cancelled is reset because the checker object is reused.
            if (!updateInProgress) {
                if (updateChecker == null) {
                    updateChecker = new UpdateCheckTask(this);
                }

                updateChecker.cancelled = false;

                updateInProgress = true;
                updateChecker.silent = true;

                Thread thread = new Thread(updateChecker);
                thread.start();
            }
        } catch (UpdateException e) {
            e.printStackTrace();
        }

        batteryReceiver.register(getApplicationContext());

        // A launch with go_saving_mode highlights the strip entry and switches to the saving mode
        // tab by its tag.
        if ("go_saving_mode".equals(intent.getAction())) {
            selectSavingModeTab();
            getTabHost().setCurrentTabByTag("tab_saving_mode");
            DeviceUtils.reportClick(this, "CLICK_GO_SAVEMODE");
        }
        // The shortcut is created once; the stored flag keeps later starts from adding another.
        if (!this.settings.isShortcutInstalled()) {
            DeviceUtils.createShortcut(this.getApplicationContext());
            this.settings.setShortcutInstalled();
        }
    }

    /**
     * Writes preset slots 0 and 1 with fixed values and slot 2 from the device's current state;
     * the first argument of every setter is the slot. Needs settings and audioManager from
     * setupUi, since slot 2 reads the vibrate mode through audioManager.
     */
    private void initDefaultSettings() {
        final PreferenceStore ps = this.settings;
        final ContentResolver contentResolver = this.getContentResolver();

        // Slots 0 and 1 get the same values: brightness mode 0, brightness 28, screen-off after
        // 15000 ms, wifi setting 2, and bluetooth and sync off.
        ps.setScreenBrightnessMode(0, 0);
        ps.setScreenBrightness(0, 28);
        ps.setScreenOffTimeout(0, 15000);
        ps.setWifiSetting(0, 2);
        // Mobile data is written only when SDK_INT is above 8; on older releases the slot keeps
        // whatever the store already holds.
        if (Build.VERSION.SDK_INT > 8) {
            ps.setMobileData(0, false);
        }
        ps.setBluetoothSetting(0, false);
        ps.setMasterSyncAutoMatically(0, false);

        ps.setScreenBrightnessMode(1, 0);
        ps.setScreenBrightness(1, 28);
        ps.setScreenOffTimeout(1, 15000);
        ps.setWifiSetting(1, 2);
        if (Build.VERSION.SDK_INT > 8) {
            ps.setMobileData(1, false);
        }
        ps.setBluetoothSetting(1, false);
        ps.setMasterSyncAutoMatically(1, false);

        // Slot 2 mirrors the device: auto brightness stores mode 1 and no level, while manual
        // brightness stores mode 0 with the current level.
        if (DeviceUtils.isAutoBrightnessEnabled(contentResolver)) {
            ps.setScreenBrightnessMode(2, 1);
        } else {
            ps.setScreenBrightnessMode(2, 0);
            int dimScreenValue = DeviceUtils.getScreenBrightness(contentResolver);
            ps.setScreenBrightness(2, dimScreenValue);
        }
        int value = DeviceUtils.getScreenOffTimeout(contentResolver, 30000);
        ps.setScreenOffTimeout(2, value);
        // An enabled wifi maps to 0 and a disabled one to 2, the same value that slots 0 and 1
        // use.
        ps.setWifiSetting(2, DeviceUtils.isWifiEnabled(this.getApplicationContext()) ? 0 : 2);

        ps.setBluetoothSetting(2, DeviceUtils.isBluetoothEnabled());
        ps.setMasterSyncAutoMatically(2, DeviceUtils.isAutoSyncEnabled());

        ps.setFeedBack(2, DeviceUtils.isHapticFeedbackEnabled(contentResolver));
        ps.setVibrateMode(2, DeviceUtils.getVibrateMode(audioManager));
    }

    /**
     * Refreshes the drawer's weekday, date, clock and remaining charge time; it needs the views
     * assigned in setupUi.
     */
    final void updateDateTime() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 (January reads 1).
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        Calendar calendar2 = Calendar.getInstance();
        int dayWeek = calendar2.get(Calendar.DAY_OF_WEEK);

        // Any day not matched as Sunday through Friday falls through to Saturday.
        String weekDays = dayWeek == Calendar.SUNDAY ? getString(R.string.Sunday) : dayWeek == Calendar.MONDAY ? getString(R.string.Monday)
                : dayWeek == Calendar.TUESDAY ? getString(R.string.Tuesday) : dayWeek == Calendar.WEDNESDAY ? getString(R.string.Wednesday)
                        : dayWeek == Calendar.THURSDAY ? getString(R.string.Thurday) : dayWeek == Calendar.FRIDAY ? getString(R.string.Friday)
                                : getString(R.string.Saturday);
        weekView.setText(weekDays);
        // The month and day numbers are not padded; each is followed by a literal character.
        dateView.setText(month + "\u6708" + date + "\u65e5");

        int nHour24 = calendar.get(Calendar.HOUR_OF_DAY);
        int nMinute = calendar.get(Calendar.MINUTE);
        // Hours and minutes are zero-padded to two digits, so 9:05 shows as "09:" and "05".
        if (nHour24 < 10) {
            hoursView.setText("0" + nHour24 + ":");
        } else {
            hoursView.setText(nHour24 + ":");
        }

        if (nMinute < 10) {
            minutesView.setText("0" + nMinute);
        } else {
            minutesView.setText("" + nMinute);
        }

        // The cast binds before the division, so fractions are dropped first: 125.7 minutes gives
        // 125, which is 2 hours and 5 minutes, shown as "02:05".
        int hourRemain = (int)chargingRemainMinutes / 60;
        int minuteRemain = (int)chargingRemainMinutes % 60;
        String timeString = hourRemain < 10 ? "0" + hourRemain : String.valueOf(hourRemain);
        timeString = minuteRemain < 10 ? timeString + ":0" + minuteRemain : timeString + ":" + minuteRemain;
        chargingDoneView.setText(getString(R.string.charging_remain, timeString));
    }

    /**
     * Starts a user-visible check: it shows a cancelable progress dialog at 0 with the checking
     * message, then runs updateChecker on a new thread with silent off. It does nothing while
     * another check is marked in progress.
     */
    private void checkForUpdate() {
        if (!updateInProgress) {
            if (updateChecker == null) {
                updateChecker = new UpdateCheckTask(this);
            }

            updateChecker.cancelled = false;

            updateManager.setCancelable(true);
            updateManager.setProgressStyle(0);
            updateManager.setOnCancelListener(new DialogCancelListener(this));
            updateManager.setProgress(0);
            updateManager.show(this, -1,
                    getString(R.string.update_checking_update));

            updateInProgress = true;
            updateChecker.silent = false;

            Thread thread = new Thread(updateChecker);
            thread.start();
        }
    }
    
    /**
     * Public and callable before setupUi has assigned tabLayout, hence the null check.
     */
    public final void selectSavingModeTab() {
        if (tabLayout != null) {
            tabLayout.setIndex(3);
        }
    }

    /**
     * Without a network connection it shows dialog 3, whose positive button uses
     * WirelessSettingsListener; otherwise it starts a user-visible check.
     */
    public final void checkUpdateWithNetwork() {
        if (!SystemInfo.isNetworkConnected(this)) {
            showDialog(3);
        } else {
            try {
                if (false) {
                    throw (UpdateException) null;
                }
                checkForUpdate();
            } catch (UpdateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_tab_host);

        // TextUtils.equals treats null as a value, so a missing extra simply fails the test.
        if (TextUtils.equals(getIntent().getStringExtra("SPLASH"), "Splash")) {
            setupUi();
        }else {
            PreferenceStore ps = PreferenceStore.getInstance(this);
            String status = ps.getRunningStatus();

            if (TextUtils.equals(status, "trial_valid")) {
                setupUi();
            } else if (TextUtils.equals(status, "retail_valid")) {
                String verSn = ps.getVerSn();
                int chkFlag = LicenseManager.getInstance(getApplicationContext()).activate(verSn);
                if (chkFlag == 1) {
                    setupUi();
                } else {
                    startActivity(new Intent(this, LicStatusActivity.class));
                    finish();
                }
            } else {
                startActivity(new Intent(this, LicStatusActivity.class));
                finish();
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds each managed dialog once per id: 1 no update needed, 2 update offer, 3 no
        // network, 4 about, 5 exit confirmation, 6 feedback, 7 share. Unknown ids go to super.
        switch (id) {
        case 6:
            MyAlertDialog.Builder feedbackBuilder = new MyAlertDialog.Builder(this);
            feedbackBuilder.setTitle(R.string.feedback_dialog_title);
            feedbackBuilder.setAdapter(new TabItemAdapter(this, feedbackIcons.length), new FeedbackShareListener(this));
            return feedbackBuilder.create();
        case 7:
            MyAlertDialog.Builder gmailBuilder = new MyAlertDialog.Builder(this);
            gmailBuilder.setTitle(R.string.share_dialog_title);
            gmailBuilder.setAdapter(new TabItemAdapter(this, feedbackIcons.length), new GmailShareListener(this));
            return gmailBuilder.create();
        case 4:
            MyAlertDialog.Builder aboutBuilder = new MyAlertDialog.Builder(this);
            aboutBuilder.setTitle(R.string.about_title);
            // The about text is formatted with the app's version name.
            aboutBuilder.setMessage(getString(R.string.about_message,
                    SystemInfo.getVersionName(this)));

            aboutBuilder.setPositiveButton(R.string.btn_back, new HideDialogListener(this));
            return aboutBuilder.create();
        case 5:
            MyAlertDialog.Builder exitBuilder = new MyAlertDialog.Builder(this);
            exitBuilder.setTitle(R.string.exit_title);
            exitBuilder.setMessage(getString(R.string.exit_message));
            exitBuilder.setPositiveButton(R.string.btn_ok, new ExitConfirmListener(this));
            exitBuilder.setNegativeButton(R.string.btn_back, new CloseDialogListener(this));
            return exitBuilder.create();
        case 1:
            MyAlertDialog.Builder noUpdateBuilder = new MyAlertDialog.Builder(this);
            noUpdateBuilder.setTitle(R.string.update_dialog_title);
            noUpdateBuilder.setMessage(R.string.update_dialog_no_need_message);
            noUpdateBuilder.setPositiveButton(R.string.btn_ok, new CancelDialogListener(this));
            return noUpdateBuilder.create();
        case 2:
            MyAlertDialog.Builder updateBuilder = new MyAlertDialog.Builder(this);
            // Dialog 2 is cancelable only for a soft update. Its text and button label are
            // refreshed in onPrepareDialog before each showing, because a managed dialog is built
            // only once per id.
            updateBuilder.setCancelable(updateChecker.softUpdate);
            updateBuilder.setTitle(R.string.update_dialog_title);
            updateBuilder.setMessage(updateChecker.message);
            updateBuilder.setNegativeButton(R.string.btn_cancel, new ExitDialogListener(this));

            updateBuilder.setPositiveButton(R.string.btn_ok, new UpdateDialogListener(this));
            return updateBuilder.create();
        case 3:
            MyAlertDialog.Builder networkBuilder = new MyAlertDialog.Builder(this);
            networkBuilder.setTitle(R.string.network_tip_title);
            networkBuilder.setMessage(R.string.network_tip_message);
            networkBuilder.setNegativeButton(R.string.btn_cancel, new DismissDialogListener(this));
            networkBuilder.setPositiveButton(R.string.network_tip_settting, new WirelessSettingsListener(this));
            return networkBuilder.create();
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the checker's properties only when a checker was created, then drops pending
        // refreshes and unregisters the receiver before super.
        if (updateChecker != null)
            updateChecker.properties.clear();

        refreshHandler.removeCallbacks(refreshRunnable);
        batteryReceiver.unregister(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes an open drawer and shows the tab host again instead of leaving; the null
        // check covers the case where setupUi never ran.
        if (keyCode == KeyEvent.KEYCODE_BACK && screenSaverDrawer != null
                && screenSaverDrawer.isOpened()) {
            getTabHost().setVisibility(View.VISIBLE);
            screenSaverDrawer.animateClose();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Actions delivered to the running instance: go_saving_mode switches tab by tag,
        // CLICK_OPT_BATTERY only records a click, and check_update starts a network-checked
        // update.
        if ("go_saving_mode".equals(intent.getAction())) {
            getTabHost().setCurrentTabByTag("tab_saving_mode");
            DeviceUtils.reportClick(this, "CLICK_GO_SAVEMODE");
        }
        
        if ("CLICK_OPT_BATTERY".equals(intent.getAction())) {
            DeviceUtils.reportClick(this, "CLICK_OPT_BATTERY");
        }

        if ("check_update".equals(intent.getAction())) {
            checkUpdateWithNetwork();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.menu_shared:
            if (gmailInstalled) {
                DeviceUtils.reportClick(getApplicationContext(), "CLICK_MENU_SHARE");
                showDialog(7);
            }
            break;
        case R.id.menu_update:
            DeviceUtils.reportClick(getApplicationContext(), "CLICK_MENU_UPDATE");
            // Same flow as checkUpdateWithNetwork, after recording the click.
            if (!SystemInfo.isNetworkConnected(this)) {
                showDialog(3);
            } else {
                try {
                    if (false) {
                        throw (UpdateException) null;
                    }
                    checkForUpdate();
                } catch (UpdateException e) {
                    e.printStackTrace();
                }
            }
            break;
        case R.id.menu_setting:
            // Reuses this activity's own intent with its class changed, so its action and extras
            // travel along, and the intent object held by the activity is changed too.
            Intent intent = getIntent();
            intent.setClass(this, BatteryMaintenanceActivity.class);
            startActivity(intent);
            break;
        case R.id.menu_qrcode:
            startActivity(new Intent(this, GenerateQRcodeActivity.class));
            break;
        case R.id.menu_feedback:
            startActivity(new Intent(this, SuggestionFeedback.class));
            break;
        case R.id.menu_about:
            showDialog(4);
            break;
        case R.id.menu_exit:
            showDialog(5);
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Forwards to the three-argument form with null args; that override does not call super,
        // so the two never call each other in a loop.
        onPrepareDialog(id, dialog, null);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Before each showing of dialog 2, it copies the message and cancelability from
        // updateChecker, and the negative button reads cancel for a soft update and the exit label
        // otherwise.
        switch (id) {
        case 2:
            MyAlertDialog alertDialog = (MyAlertDialog)dialog;
            alertDialog.setMessage(updateChecker.message);
            alertDialog.setCancelable(updateChecker.softUpdate);
            if (updateChecker.softUpdate) {
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.btn_cancel);
            } else {
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(
                        R.string.main_menu_exit);
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
