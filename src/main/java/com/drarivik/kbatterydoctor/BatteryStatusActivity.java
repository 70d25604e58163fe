/*
 * Shows the battery's estimated remaining time as digit images and a row of eight shortcuts (wifi,
 * screen brightness, mobile data, sync, GPS, bluetooth, haptic feedback and ringer volume), most
 * of which change the matching system setting when tapped. refreshShortcuts reads each setting
 * through DeviceUtils into 0/1 flags and pairs of icons, and updateStatusTip sums those flags into
 * a one-line tip. Each toggle method changes its setting, stores the new flag, places an icon pair
 * in showView and hideView, and starts a quarter-turn FlipAnimation on the shortcut's container.
 * The remaining time flows from updateAvailableTime through showAvailableTime into
 * TimeDigitAnimator, and showTimeDigits draws the digits. Three receiver helpers are registered in
 * onResume and unregistered in onPause, and shortcut state is read again on the first resume and
 * whenever TabLinearLayout reports a scroll-over.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.service.BatteryOptService;
import com.drarivik.kbatterydoctor.service.KBatteryDoctorService;
import com.drarivik.kbatterydoctor.ui.BatteryAnimation;
import com.drarivik.kbatterydoctor.ui.TabLinearLayout;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.FlipAnimation;
import com.drarivik.kbatterydoctor.util.LicenseManager;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor.util.PropertiesLoader;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;
import java.util.Properties;

/**
 * Serves as the touch listener for the battery animation and as the scroll-over callback of
 * TabLinearLayout. Many fields and static helpers are package-private and take the activity as a
 * parameter, so other classes in this package can read and change this activity's state.
 */
public class BatteryStatusActivity extends Activity implements View.OnTouchListener, TabLinearLayout.ScrollOverListener {
    /**
     * Digit images indexed by the digit itself, so digitResIds[7] is the image for 7;
     * showTimeDigits uses these for a settled time.
     */
    public static int[] digitResIds = new int[] { R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3, R.drawable.num_4, R.drawable.num_5, R.drawable.num_6, R.drawable.num_7, R.drawable.num_8, R.drawable.num_9 };
    private LinearLayout syncLayout, gpsLayout, bluetoothLayout, tactileLayout, volumeLayout;
    private View adLayout;
    /**
     * Each shortcut has two image views that swap when it flips; screenIcon10 and screenIcon20
     * form the screen pair and can hold any of the five level images, whatever their names
     * suggest.
     */
    ImageView wifiOnIcon, wifiOffIcon, screenIcon10, screenIcon20, dataOnIcon, dataOffIcon, syncOnIcon, syncOffIcon;
    private ImageView gpsIcon;
    ImageView bluetoothOnIcon, bluetoothOffIcon, tactileOnIcon, tactileOffIcon, volumeOnIcon, volumeOffIcon;
    TextView volumeText;
    TextView timeAddTip, timeLeftTip;
    private TextView buttonsTip;
    View availableTimeTip;
    private ImageView adCloseIcon;
    private TextView adText;
    ConnectivityManager connectivityManager;
    private TextView currentModeText;
    private String modeName;
    /**
     * Index of the selected custom mode, read in onResume with a default of -1; -1 makes onResume
     * show the suggest-normal-mode text.
     */
    int modeSetting;
    /**
     * Battery level read from appSettings in onResume with a default of 100; it is passed to the
     * battery animation and to the remaining-time estimate.
     */
    int batteryVolume;
    AudioManager audioManager;
    PreferenceStore appSettings;
    // shortcut
    ViewGroup shortcutView;
    /**
     * Set by each refresh and toggle. At rest showView is GONE and hideView is VISIBLE, and the
     * pair stays in these fields while the flip animation runs.
     */
    View showView, hideView;
    /**
     * The flip most recently started on shortcutView; each toggle replaces it with a new one.
     */
    FlipAnimation shortcutAnimation;
    private TextView gotoBatteryInfoButton, gotoBatterySettingButton;
    BatteryAnimation batteryAnimationView;
    private LinearLayout availableTimeLayout;
    ImageView hourTensImage, hourOnesImage, minTensImage, minOnesImage, timeSeparatorImage;
    /**
     * Last estimate shown, in the same units as the stored available time and never below 0,
     * because updateAvailableTime clamps negatives first.
     */
    float availableMinutes;
    private LinearLayout wifiLayout, screenLayout, dataLayout;
    /**
     * Built during field initialization with a reference to this activity, before onCreate runs;
     * it is registered in onResume and unregistered in onPause.
     */
    private StateReceiverHelper stateReceiverHelper = new StateReceiverHelper(this);
    StatusTipUpdater statusTipUpdater = new StatusTipUpdater(this);
    /**
     * Gray counterparts of digitResIds in the same digit order, used while the time display is
     * animating.
     */
    public int[] grayDigitResIds = new int[] { R.drawable.num_0_g, R.drawable.num_1_g, R.drawable.num_2_g, R.drawable.num_3_g, R.drawable.num_4_g, R.drawable.num_5_g, R.drawable.num_6_g, R.drawable.num_7_g, R.drawable.num_8_g, R.drawable.num_9_g };
    /**
     * Each flag is 0 or 1, and updateStatusTip adds all eight together, so no flag may hold any
     * other value.
     */
    int wifiOn = 0, screenAutoBrightness = 0, dataOn = 0;
    private int syncOn = 0, gpsOn = 0;
    int bluetoothOn = 0, tactileOn = 0, volumeOn = 0;
    /**
     * Level images in the order auto, 10, 20, 50, 100, matching the indices of brightnessLevels;
     * for example index 3 pairs the 50 image with level 127.
     */
    int[] screenLightIds = new int[] { R.drawable.screen_light_auto, R.drawable.screen_light_10, R.drawable.screen_light_20, R.drawable.screen_light_50, R.drawable.screen_light_100 };
    /**
     * Volume images for indices 0 to 3 and the vibrate image at index 4, in the same order as
     * volumeLevels.
     */
    private int[] volumeIconIds = new int[] { R.drawable.volume_0, R.drawable.volume_30, R.drawable.volume_60, R.drawable.volume_100, R.drawable.vibrate_on };
    private ScreenReceiverHelper screenReceiverHelper = new ScreenReceiverHelper(this);
    /**
     * Position 0 to 4 in brightnessLevels for the current screen setting; toggleScreenBrightness
     * advances it with wrap-around.
     */
    int brightnessIndex = 0;
    /**
     * Index 0 (-1) stands for automatic brightness. The others are values on the 0 to 255 system
     * brightness scale.
     */
    int[] brightnessLevels = { -1, 28, 51, 127, 255 };
    int volumeIndex = 0;
    /**
     * Indices 1 to 3 are replaced in onCreate from the ring stream's maximum. For a maximum of 15
     * the array becomes {0, 4, 9, 15, -1}, because 0.3 times 15 truncates to 4 and 0.6 times 15
     * truncates to 9.
     */
    int[] volumeLevels = { 0, 2, 4, 7, -1 };// 0~3为音量(0~7),第4个是震动(即-1)
    private BatteryReceiverHelper batteryReceiverHelper = new BatteryReceiverHelper(this);
    /**
     * Maximum ring stream volume, read once in onCreate and used only to scale volumeLevels.
     */
    private int maxVolume = 0;
    /**
     * While true, updateAvailableTime returns at once and the displayed time is left as it is.
     */
    boolean updating = false;
    int animDirection = 1;
    /**
     * Sign of the flip angle: 1 turns the shortcut toward +90 degrees and -1 toward -90.
     */
    int rotateSign = 1;
    int clickedShortcutId = 0;
    boolean firstTime = true;
    /**
     * Which screen icon pair is shown. It is set equal to brightnessIndex in refreshShortcuts and
     * advanced with the same wrap in toggleScreenBrightness, so the two indices stay equal if no
     * other code changes them.
     */
    int screenIndex = 0;
    /**
     * Volume level shown by the icons, 0 to 3, or 4 for vibrate; set only in updateVolumeShortcut.
     */
    int volumeState = 0;
    /**
     * Set by toggleVolume and cleared in onResume or by resetVolumeAdjusting. While it is true,
     * updateVolumeShortcut pairs the icons as current level and previous level instead of current
     * level and next level.
     */
    boolean volumeAdjusting = false;
    boolean pendingUpdate = false;
    /**
     * False until the first onResume has called refreshShortcuts, so later resumes do not read
     * every setting again.
     */
    private boolean initialized = false;
    /**
     * Attached to every flip built by createRotateAnimation.
     */
    private final Animation.AnimationListener rotateStartListener = new StatusAnimationListener(this);
    final Animation.AnimationListener rotateEndListener = new NetworkIconAnimationListener(this);
    private View.OnClickListener shortcutClickListener = new StatusClickListener(this);
    /**
     * Created in the constructor because it needs both this activity and a Handler.
     */
    public TimeDigitAnimator timeDigitAnimator;

    public BatteryStatusActivity()
    {
        // A Handler created with no arguments binds to the looper of the thread that constructs
        // the activity; the tick runnable is posted to this handler.
        timeDigitAnimator = new TimeDigitAnimator(this, new Handler());
    }

    /**
     * Clears the volume-adjusting state on the given activity and always returns false.
     */
    static boolean resetVolumeAdjusting(BatteryStatusActivity activity)
    {
        activity.volumeAdjusting = false;
        return false;
    }

    static void noOp()
    {
    }

    // Shows the remaining time digits, gray while the value is still changing
    static void showTimeDigits(BatteryStatusActivity activity, int hourTens, int hourOnes, int minuteTens, int minuteOnes, boolean gray)
    {
        // Only the image sets differ between the branches; the four digit arguments must each be 0
        // to 9 to index the arrays.
        if(!gray)
        {
            activity.hourTensImage.setImageResource(digitResIds[hourTens]);
            activity.hourOnesImage.setImageResource(digitResIds[hourOnes]);
            activity.minTensImage.setImageResource(digitResIds[minuteTens]);
            activity.minOnesImage.setImageResource(digitResIds[minuteOnes]);
            activity.timeSeparatorImage.setImageResource(R.drawable.time_colon);
        } else
        {
            activity.hourTensImage.setImageResource(activity.grayDigitResIds[hourTens]);
            activity.hourOnesImage.setImageResource(activity.grayDigitResIds[hourOnes]);
            activity.minTensImage.setImageResource(activity.grayDigitResIds[minuteTens]);
            activity.minOnesImage.setImageResource(activity.grayDigitResIds[minuteOnes]);
            activity.timeSeparatorImage.setImageResource(R.drawable.time_colon_g);
        }
    }

    static void showTimeLeftTip(BatteryStatusActivity activity, boolean charging, int minutes, float remaining)
    {
        // When charging, a remaining value of exactly 0 selects the charged text and any other
        // value selects the charging tip. When not charging, the minutes are formatted into the
        // time-left text and the remaining value is ignored.
        String text = charging
                ? remaining == 0.0F ? activity.getString(R.string.status_tip_charged)
                : activity.getString(R.string.time_left_charge_tip)
                : activity.getString(R.string.time_left_tip, Integer.valueOf(minutes));
        activity.timeLeftTip.setText(text);
    }

    /**
     * Builds the first half of a shortcut flip: a 250 ms accelerating turn from 0 to 90 degrees
     * (or -90 when rotateSign is -1) around the centre of shortcutView, kept at its end angle by
     * fillAfter. Callers must assign shortcutView before calling this, because the pivot is taken
     * from that view's size.
     */
    final FlipAnimation createRotateAnimation()
    {
        float pivotX = (float)shortcutView.getWidth() / 2.0F;
        float pivotY = (float)shortcutView.getHeight() / 2.0F;
        FlipAnimation flipanimation = new FlipAnimation(0.0F * (float)rotateSign, 90F * (float)rotateSign, pivotX, pivotY, true);
        flipanimation.setDuration(250L);
        flipanimation.setFillAfter(true);
        flipanimation.setInterpolator(new AccelerateInterpolator());
        flipanimation.setAnimationListener(rotateStartListener);
        return flipanimation;
    }

    /**
     * Passes the intent that started this activity, with its extras, to BatteryInfoActivity.
     * setClass changes that same intent object, so later calls to getIntent here return it already
     * pointed at BatteryInfoActivity.
     */
    final void openBatteryInfo()
    {
        Intent intent = getIntent();
        intent.setClass(this, BatteryInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Green marks the add tip as highlighted and black restores it; no other colour is used.
     */
    static void setTimeAddTipHighlighted(BatteryStatusActivity activity, boolean highlighted)
    {
        if(highlighted)
            activity.timeAddTip.setTextColor(Color.GREEN);
        else
            activity.timeAddTip.setTextColor(Color.BLACK);
    }

    /**
     * Reads every shortcut's live setting into its flag and icons, then refreshes the volume
     * shortcut, the status tip and the remaining time. It runs on the first resume and on each
     * scroll-over.
     */
    private void refreshShortcuts()
    {
        if(DeviceUtils.isWifiEnabled(getApplicationContext()))
        {
            wifiOnIcon.setVisibility(View.VISIBLE);
            wifiOffIcon.setVisibility(View.GONE);
            wifiOn = 1;
        } else
        {
            wifiOnIcon.setVisibility(View.GONE);
            wifiOffIcon.setVisibility(View.VISIBLE);
            wifiOn = 0;
        }
        int i = DeviceUtils.getScreenBrightness(getContentResolver());
        // Automatic brightness overrides the stored value with -1, the same marker used in
        // brightnessLevels[0].
        if(DeviceUtils.isAutoBrightnessEnabled(getContentResolver()))
            i = -1;
        // The screen counts as "off" for the status tip only at exactly 28, the 10 level; auto
        // mode (-1) and every other value count as on.
        if(i == 28)
            screenAutoBrightness = 0;
        else
            screenAutoBrightness = 1;
        // Maps the stored brightness to the nearest level at or below it. For example 100 is below
        // 127 but at least 51, so it maps to index 2; a value of 30 maps to index 1, and -1 maps
        // to index 0.
        if (i >= 204)
            brightnessIndex = 4;
        else if (i >= 127)
            brightnessIndex = 3;
        else if (i >= 51)
            brightnessIndex = 2;
        else if (i == -1)
            brightnessIndex = 0;
        else
            brightnessIndex = 1;
        screenIndex = brightnessIndex;
        // The visible icon (screenIcon20) shows the current level and the hidden one shows the
        // next level, ready for a flip. At index 4 the next level wraps to auto, so the hidden
        // icon gets image 0.
        if(screenIndex < 4)
        {
            screenIcon10.setImageResource(screenLightIds[1 + screenIndex]);
            screenIcon20.setImageResource(screenLightIds[screenIndex]);
        } else
        {
            screenIcon10.setImageResource(screenLightIds[0]);
            screenIcon20.setImageResource(screenLightIds[4]);
        }
        // The names are the other way round here: showView is made GONE and hideView stays
        // visible, the same resting state the toggles use.
        showView = screenIcon10;
        hideView = screenIcon20;
        showView.setVisibility(View.GONE);
        hideView.setVisibility(View.VISIBLE);
        hideView.requestFocus();
        // Above API level 8 the data state comes from the ConnectivityManager; older levels ask
        // whether a mobile data connection is active.
        if(Build.VERSION.SDK_INT > 8)
        {
            if(DeviceUtils.isMobileDataEnabled(connectivityManager))
            {
                dataOnIcon.setVisibility(View.VISIBLE);
                dataOffIcon.setVisibility(View.GONE);
                dataOn = 1;
            } else
            {
                dataOnIcon.setVisibility(View.GONE);
                dataOffIcon.setVisibility(View.VISIBLE);
                dataOn = 0;
            }
        } else
        if(DeviceUtils.isMobileDataConnected(getApplicationContext()))
        {
            dataOnIcon.setVisibility(View.VISIBLE);
            dataOffIcon.setVisibility(View.GONE);
            dataOn = 1;
        } else
        {
            dataOnIcon.setVisibility(View.GONE);
            dataOffIcon.setVisibility(View.VISIBLE);
            dataOn = 0;
        }
        if(DeviceUtils.isAutoSyncEnabled())
        {
            syncOnIcon.setVisibility(View.VISIBLE);
            syncOffIcon.setVisibility(View.GONE);
            syncOn = 1;
        } else
        {
            syncOnIcon.setVisibility(View.GONE);
            syncOffIcon.setVisibility(View.VISIBLE);
            syncOn = 0;
        }
        int j;
        // GPS has a single image view whose picture is swapped, not an on/off pair, so it is never
        // part of showView and hideView.
        if(DeviceUtils.isGpsEnabled(getApplicationContext()))
        {
            j = R.drawable.gps_on;
            gpsOn = 1;
        } else
        {
            j = R.drawable.gps_off;
            gpsOn = 0;
        }
        gpsIcon.setImageResource(j);
        if(DeviceUtils.isBluetoothEnabled())
        {
            bluetoothOffIcon.setVisibility(View.GONE);
            bluetoothOnIcon.setVisibility(View.VISIBLE);
            bluetoothOn = 1;
        } else
        {
            bluetoothOnIcon.setVisibility(View.GONE);
            bluetoothOffIcon.setVisibility(View.VISIBLE);
            bluetoothOn = 0;
        }
        if(DeviceUtils.isHapticFeedbackEnabled(getContentResolver()))
        {
            tactileOnIcon.setVisibility(View.VISIBLE);
            tactileOffIcon.setVisibility(View.GONE);
            tactileOn = 1;
        } else
        {
            tactileOnIcon.setVisibility(View.GONE);
            tactileOffIcon.setVisibility(View.VISIBLE);
            tactileOn = 0;
        }
        // These run last because the status tip sums the flags set above and the volume flag set
        // by updateVolumeShortcut.
        updateVolumeShortcut();
        updateStatusTip();
        updateAvailableTime();
    }

    /**
     * Shows the current saving mode name from appSettings, falling back to the super mode string,
     * and hides the ad area in its place.
     */
    final void showSuperMode()
    {
        modeName = appSettings.getCurrentSavingMode(getString(R.string.super_mode));
        currentModeText.setText(getString(R.string.current_mode, new Object[] {
            modeName
        }));
        currentModeText.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Picks the tip from the sum of the eight flags: 8 gives all-open, 0 gives all-closed and
     * anything in between gives some-open. For example, with wifi and bluetooth on and all others
     * off, the sum is 2 and the some-open text is shown.
     */
    final void updateStatusTip()
    {
        int i = R.string.status_tip_some_open;
        int j = wifiOn + screenAutoBrightness + dataOn + syncOn + gpsOn + bluetoothOn + tactileOn + volumeOn;
        if(j == 8)
            i = R.string.status_tip_all_open;
        else
        if(j == 0)
            i = R.string.status_tip_all_close;
        buttonsTip.setText(i);
    }

    static void showTimeAddTip(BatteryStatusActivity activity, int minutes)
    {
        String text = activity.getString(R.string.time_add_tip, Integer.valueOf(minutes));
        activity.timeAddTip.setText(text);
    }

    /**
     * Reads the ringer mode and stream volume into volumeState, volumeIndex and volumeOn, then
     * places the icon pair and label. An unlisted ringer mode leaves those three fields unchanged
     * and shows the volume label.
     */
    final void updateVolumeShortcut()
    {
        int i = R.string.volume_text;
        switch(audioManager.getRingerMode())
        {
        default:
            break;

        case AudioManager.RINGER_MODE_SILENT:
            volumeState = 0;
            i = R.string.silent_text;
            volumeOn = 0;
            volumeIndex = 0;
            break;

        case AudioManager.RINGER_MODE_VIBRATE:
            i = R.string.vibrator;
            volumeState = 4;
            volumeOn = 1;
            volumeIndex = 4;
            break;

        case AudioManager.RINGER_MODE_NORMAL:
            int k;
            // When DeviceUtils.isMiuiLegacy reports true, the level is read from the notification
            // stream, otherwise from the ring stream.
            if(DeviceUtils.isMiuiLegacy())
            {
                // The notifications_use_ring_volume setting is switched to 1 only around the read
                // and then written back to 0, so the stored setting ends with the value it had at
                // the start.
                if(Settings.System.getInt(getContentResolver(), "notifications_use_ring_volume", 0) == 0)
                {
                    Settings.System.putInt(getContentResolver(), "notifications_use_ring_volume", 1);
                    k = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    Settings.System.putInt(getContentResolver(), "notifications_use_ring_volume", 0);
                } else
                {
                    k = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                }
            } else
            {
                k = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            }
            volumeOn = 1;
            // Thresholds come from volumeLevels. With a maximum of 7 they are {0, 2, 4, 7}: volume
            // 7 gives state 3, volume 5 gives state 2, volume 2 gives state 1, and volume 1 gives
            // state 0 with volumeOn 0, so a very low volume counts as off in the status tip.
            if(k == volumeLevels[3])
            {
                volumeState = 3;
                volumeIndex = 3;
            } else
            if(k >= volumeLevels[2])
            {
                volumeState = 2;
                volumeIndex = 2;
            } else
            if(k >= volumeLevels[1])
            {
                volumeState = 1;
                volumeIndex = 1;
            } else
            {
                volumeState = 0;
                volumeOn = 0;
                volumeIndex = 0;
            }
            i = R.string.volume_text;
            break;
        }
        if(!volumeAdjusting)
        {
            // At rest the visible off-icon shows the current state and the hidden on-icon shows
            // the next one. For vibrate (state 4) the next state wraps to silent, so volume image
            // 0 goes on the hidden icon.
            if(volumeState < 4)
            {
                volumeOnIcon.setImageResource(volumeIconIds[1 + volumeState]);
                volumeOffIcon.setImageResource(volumeIconIds[volumeState]);
            } else
            {
                volumeOnIcon.setImageResource(volumeIconIds[0]);
                volumeOffIcon.setImageResource(volumeIconIds[4]);
            }
        } else
        if(volumeState > 0)
        {
            // Right after a toggle the pair is shifted back one step, so the hidden icon holds the
            // current level and the visible one the previous level; state 0 uses the wrap pair of
            // silent and vibrate.
            volumeOnIcon.setImageResource(volumeIconIds[volumeState]);
            volumeOffIcon.setImageResource(volumeIconIds[-1 + volumeState]);
        } else
        {
            volumeOnIcon.setImageResource(volumeIconIds[0]);
            volumeOffIcon.setImageResource(volumeIconIds[4]);
        }
        // The icons are set GONE and VISIBLE the same way as for the screen shortcut.
        showView = volumeOnIcon;
        hideView = volumeOffIcon;
        showView.setVisibility(View.GONE);
        hideView.setVisibility(View.VISIBLE);
        hideView.requestFocus();
        volumeText.setText(i);
    }

    /**
     * Asks DisplayUtil for a fresh estimate from the battery level and audio state, then reads the
     * stored available time from appSettings and hands it to showAvailableTime without the gray
     * animated look.
     */
    final void updateAvailableTime()
    {
        if(updating)
            return;
        DisplayUtil.estimateRemainingTime(getApplicationContext(), audioManager, appSettings, batteryVolume);
        int i = (int)appSettings.getBatteryAvailableTime();
        // A negative stored time is shown as 0, so the digit arrays are never indexed with a
        // negative value from here.
        if(i < 0)
            i = 0;
        availableMinutes = i;
        showAvailableTime(i, false);
    }

    /**
     * Flips wifi to the opposite of its current state and records the icon that should end up
     * showing in showView.
     */
    static void toggleWifi(BatteryStatusActivity activity)
    {
        if(DeviceUtils.isWifiEnabled(activity.getApplicationContext()))
        {
            DeviceUtils.setWifiEnabled(activity.getApplicationContext(), false);
            activity.wifiOn = 0;
            activity.showView = activity.wifiOffIcon;
            activity.hideView = activity.wifiOnIcon;
        } else
        {
            DeviceUtils.setWifiEnabled(activity.getApplicationContext(), true);
            activity.wifiOn = 1;
            activity.hideView = activity.wifiOffIcon;
            activity.showView = activity.wifiOnIcon;
        }
        // shortcutView must be assigned before createRotateAnimation, which reads its width and
        // height for the pivot.
        activity.shortcutView = (ViewGroup)activity.findViewById(R.id.shortcut_img_wifi);
        activity.shortcutAnimation = activity.createRotateAnimation();
        activity.shortcutView.startAnimation(activity.shortcutAnimation);
    }

    // Steps through auto, 10%, 20%, 50% and 100% brightness
    static void toggleScreenBrightness(BatteryStatusActivity activity)
    {
        // The index cycles 0, 1, 2, 3, 4, 0; for example a tap at index 4 (255) moves to index 0,
        // which selects auto mode.
        activity.brightnessIndex = (activity.brightnessIndex + 1) % 5;
        ContentResolver contentResolver = activity.getContentResolver();
        // Index 0 turns on automatic mode and sets the parent window's brightness to the level-1
        // value (28); the other indices first leave automatic mode if it is on, then apply their
        // level.
        if(activity.brightnessIndex == 0)
        {
            DeviceUtils.setScreenBrightnessMode(contentResolver, 1);
            DeviceUtils.setActivityBrightness(activity.getParent(), activity.brightnessLevels[1]);
        } else
        {
            if(DeviceUtils.isAutoBrightnessEnabled(contentResolver))
                DeviceUtils.setScreenBrightnessMode(contentResolver, 0);
            DeviceUtils.applyBrightness(activity.getContentResolver(), activity.getParent(),
                    activity.brightnessLevels[activity.brightnessIndex]);
        }
        // As in refreshShortcuts, only the 10 level (index 1) counts as off for the status tip.
        if(activity.brightnessIndex == 1)
            activity.screenAutoBrightness = 0;
        else
            activity.screenAutoBrightness = 1;
        activity.shortcutView = (ViewGroup)activity.findViewById(R.id.shortcut_img_screen);
        // screenIndex steps with the same wrap, which keeps it equal to brightnessIndex as long as
        // both started equal.
        if(activity.screenIndex == 4)
            activity.screenIndex = 0;
        else
            activity.screenIndex++;
        // After the step the visible icon (screenIcon20) holds the previous level and the hidden
        // one the new level; at index 0 the previous level wraps to 100, which is image 4.
        if(activity.screenIndex > 0)
        {
            activity.screenIcon10.setImageResource(activity.screenLightIds[activity.screenIndex]);
            activity.screenIcon20.setImageResource(activity.screenLightIds[activity.screenIndex - 1]);
        } else
        {
            activity.screenIcon10.setImageResource(activity.screenLightIds[0]);
            activity.screenIcon20.setImageResource(activity.screenLightIds[4]);
        }
        activity.showView = activity.screenIcon10;
        activity.hideView = activity.screenIcon20;
        activity.showView.setVisibility(View.GONE);
        activity.hideView.setVisibility(View.VISIBLE);
        activity.hideView.requestFocus();
        activity.shortcutAnimation = activity.createRotateAnimation();
        activity.shortcutView.startAnimation(activity.shortcutAnimation);
    }

    /**
     * Flips mobile data. Above API level 8 it goes through ConnectivityManager, and when enabling
     * fails a toast is shown and dataOn keeps its old value.
     */
    static void toggleMobileData(BatteryStatusActivity activity)
    {
        if(Build.VERSION.SDK_INT > 8)
        {
            if(DeviceUtils.isMobileDataEnabled(activity.connectivityManager))
            {
                DeviceUtils.setMobileDataEnabled(activity.connectivityManager, false);
                activity.dataOn = 0;
            } else
            if(DeviceUtils.setMobileDataEnabled(activity.connectivityManager, true))
            {
                activity.dataOn = 1;
            } else
            {
                Toast.makeText(activity.getApplicationContext(), R.string.open_data_faild, Toast.LENGTH_SHORT).show();
            }
        } else
        {
            // On API level 8 and below, any exception from reading or changing the connection
            // opens the wireless settings screen, falls back to the general settings screen, and
            // ignores a failure there; dataOn is left as it was.
            try
            {
                if(DeviceUtils.isMobileDataConnected(activity.getApplicationContext()))
                {
                    DeviceUtils.setMobileDataConnection(false);
                    activity.dataOn = 0;
                } else
                {
                    DeviceUtils.setMobileDataConnection(true);
                    activity.dataOn = 1;
                }
            }
            catch(Exception e)
            {
                // Fall back to the system settings screens
                Intent intent = new Intent();
                intent.setAction("android.settings.WIRELESS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try
                {
                    activity.startActivity(intent);
                }
                catch(ActivityNotFoundException e1)
                {
                    intent.setAction("android.settings.SETTINGS");
                    try
                    {
                        activity.startActivity(intent);
                    }
                    catch(Exception e2)
                    {
                    }
                }
            }
        }
        // The flip is started on the data shortcut on every path, including the failure paths.
        activity.shortcutView = (ViewGroup)activity.findViewById(R.id.shortcut_img_data);
        activity.showView = activity.dataOnIcon;
        activity.hideView = activity.dataOffIcon;
        activity.shortcutAnimation = activity.createRotateAnimation();
        activity.shortcutView.startAnimation(activity.shortcutAnimation);
    }

    /**
     * Flips automatic sync to the opposite of its current state and records the icon that should
     * end up showing.
     */
    static void toggleSync(BatteryStatusActivity activity)
    {
        if(DeviceUtils.isAutoSyncEnabled())
        {
            DeviceUtils.setAutoSync(false);
            activity.syncOn = 0;
            activity.showView = activity.syncOffIcon;
            activity.hideView = activity.syncOnIcon;
        } else
        {
            DeviceUtils.setAutoSync(true);
            activity.syncOn = 1;
            activity.showView = activity.syncOnIcon;
            activity.hideView = activity.syncOffIcon;
        }
        activity.shortcutView = (ViewGroup)activity.findViewById(R.id.shortcut_img_sync);
        activity.shortcutAnimation = activity.createRotateAnimation();
        activity.shortcutView.startAnimation(activity.shortcutAnimation);
    }

    /**
     * Opens the location settings screen and falls back to the general settings screen if no
     * activity handles it. Any failure on the fallback is ignored, and gpsOn is not changed here.
     */
    static void openLocationSettings(BatteryStatusActivity activity)
    {
        Intent intent = new Intent();
        intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            activity.startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            intent.setAction("android.settings.SETTINGS");
            try
            {
                activity.startActivity(intent);
            }
            catch(Exception e1)
            {
            }
        }
    }

    /**
     * Flips bluetooth based on its current state; the flag is set right away, without waiting for
     * the adapter to finish switching.
     */
    static void toggleBluetooth(BatteryStatusActivity activity)
    {
        if(DeviceUtils.isBluetoothEnabled())
        {
            DeviceUtils.disableBluetooth();
            activity.bluetoothOn = 0;
            activity.showView = activity.bluetoothOffIcon;
            activity.hideView = activity.bluetoothOnIcon;
        } else
        {
            DeviceUtils.enableBluetooth();
            activity.bluetoothOn = 1;
            activity.showView = activity.bluetoothOnIcon;
            activity.hideView = activity.bluetoothOffIcon;
        }
        activity.shortcutView = (ViewGroup)activity.findViewById(R.id.shortcut_img_bluetooth);
        activity.shortcutAnimation = activity.createRotateAnimation();
        activity.shortcutView.startAnimation(activity.shortcutAnimation);
    }

    /**
     * Flips the haptic feedback system setting through the content resolver and records the icon
     * that should end up showing.
     */
    static void toggleHapticFeedback(BatteryStatusActivity activity)
    {
        if(DeviceUtils.isHapticFeedbackEnabled(activity.getContentResolver()))
        {
            DeviceUtils.setHapticFeedback(activity.getContentResolver(), false);
            activity.showView = activity.tactileOffIcon;
            activity.hideView = activity.tactileOnIcon;
            activity.tactileOn = 0;
        } else
        {
            DeviceUtils.setHapticFeedback(activity.getContentResolver(), true);
            activity.showView = activity.tactileOnIcon;
            activity.hideView = activity.tactileOffIcon;
            activity.tactileOn = 1;
        }
        activity.shortcutView = (ViewGroup)activity.findViewById(R.id.shortcut_img_tactile_feedback);
        activity.shortcutAnimation = activity.createRotateAnimation();
        activity.shortcutView.startAnimation(activity.shortcutAnimation);
    }

    // Steps through silent, three volume levels and vibrate
    static void toggleVolume(BatteryStatusActivity activity)
    {
        // Set before anything else, so that an updateVolumeShortcut call during the flip pairs the
        // icons for a level that has just changed.
        activity.volumeAdjusting = true;
        // The index cycles silent (0), three volume levels (1 to 3) and vibrate (4). With a
        // maximum of 7, a tap from index 1 moves to index 2, and the stream volume is set to
        // volumeLevels[2], which is 4.
        activity.volumeIndex = (activity.volumeIndex + 1) % 5;
        if(activity.volumeIndex == 0)
        {
            activity.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else
        if(activity.volumeIndex > 0 && activity.volumeIndex < 4)
        {
            activity.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            if(DeviceUtils.isMiuiLegacy())
            {
                // The flag 0 in setStreamVolume shows no system volume UI.
                activity.audioManager.setMode(AudioManager.MODE_CURRENT);
                // The notifications_use_ring_volume setting is switched to 1 only around the write
                // and then set back to 0.
                if(Settings.System.getInt(activity.getContentResolver(), "notifications_use_ring_volume", 0) == 0)
                {
                    Settings.System.putInt(activity.getContentResolver(), "notifications_use_ring_volume", 1);
                    activity.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, activity.volumeLevels[activity.volumeIndex], 0);
                    Settings.System.putInt(activity.getContentResolver(), "notifications_use_ring_volume", 0);
                } else
                {
                    activity.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, activity.volumeLevels[activity.volumeIndex], 0);
                }
            } else
            if(DeviceUtils.isMiuiIcsOrLater())
            {
                // When DeviceUtils.isMiuiIcsOrLater reports true, only the notification stream is
                // set, with no audio mode change.
                activity.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, activity.volumeLevels[activity.volumeIndex], 0);
            } else
            {
                // On other devices the audio mode is set to ringtone before the ring stream volume
                // is written.
                activity.audioManager.setMode(AudioManager.MODE_RINGTONE);
                activity.audioManager.setStreamVolume(AudioManager.STREAM_RING, activity.volumeLevels[activity.volumeIndex], 0);
            }
        } else
        {
            // Only index 4 reaches this branch, since the index is always 0 to 4 after the modulo.
            activity.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }
        activity.shortcutView = (ViewGroup)activity.findViewById(R.id.shortcut_img_volume);
        activity.showView = activity.volumeOnIcon;
        activity.hideView = activity.volumeOffIcon;
        activity.showView.setVisibility(View.GONE);
        activity.hideView.setVisibility(View.VISIBLE);
        activity.shortcutAnimation = activity.createRotateAnimation();
        activity.shortcutView.startAnimation(activity.shortcutAnimation);
        // The label follows the index: silent for 0, vibrate for 4, and the volume label for 1 to
        // 3.
        int text = activity.volumeIndex == 0 ? R.string.silent_text
                : activity.volumeIndex == 4 ? R.string.vibrator
                : R.string.volume_text;
        activity.volumeText.setText(text);
        // Here only silent counts as off, while updateVolumeShortcut also counts a volume below
        // volumeLevels[1] as off.
        if(activity.volumeIndex == 0)
            activity.volumeOn = 0;
        else
            activity.volumeOn = 1;
    }

    /**
     * Routes a new time value into the TimeDigitAnimator; the flag picks gray digits for an
     * animated change. The first call after the animator is enabled draws the value at once and
     * disables the animator. Later calls retarget the animation from the current value, and the
     * tick runnable is posted only when the animator is not paused.
     */
    protected final void showAvailableTime(int i, boolean flag)
    {
        timeDigitAnimator.animate = flag;
        // Setting the target, current and start values to the same number means there is nothing
        // to animate after the digits are drawn.
        if(timeDigitAnimator.enabled)
        {
            timeDigitAnimator.enabled = false;
            timeDigitAnimator.targetTime = i;
            timeDigitAnimator.currentTime = i;
            timeDigitAnimator.startTime = i;
            TimeDigits timedigits = TimeDigits.fromMinutes(i);
            showTimeDigits(timeDigitAnimator.activity, timedigits.hourTens, timedigits.hourOnes,
                    timedigits.minuteTens, timedigits.minuteOnes, timeDigitAnimator.animate);
        } else
        if(timeDigitAnimator.paused)
        {
            // While paused, only the target and start are updated and nothing is posted, so the
            // new target is used once the ticks run again.
            timeDigitAnimator.targetTime = i;
            timeDigitAnimator.startTime = timeDigitAnimator.currentTime;
            timeDigitAnimator.stepIndex = 0;
        } else
        {
            // The step counter is reset so the animation starts from currentTime toward the new
            // target.
            timeDigitAnimator.stepIndex = 0;
            timeDigitAnimator.targetTime = i;
            timeDigitAnimator.startTime = timeDigitAnimator.currentTime;
            timeDigitAnimator.handler.post(timeDigitAnimator.tickRunnable);
        }
    }

    /**
     * Binds the views and listeners, scales the volume steps to the device, starts both services
     * and registers for scroll-over callbacks. Setting state is not read here but in the first
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_status);
        ((TextView)findViewById(R.id.custom_title_txt)).setText(R.string.app_name);
        gotoBatteryInfoButton = (TextView)findViewById(R.id.goto_battery_info);
        gotoBatteryInfoButton.setBackgroundResource(R.drawable.btn_title_info_selector);
        gotoBatteryInfoButton.setText("");
        gotoBatteryInfoButton.setOnClickListener(shortcutClickListener);
        gotoBatterySettingButton = (TextView)findViewById(R.id.goto_battery_setting);
        gotoBatterySettingButton.setVisibility(View.GONE);
        appSettings = PreferenceStore.getInstance(getApplicationContext());
        batteryAnimationView = (BatteryAnimation)findViewById(R.id.battery_animation_vertical);
        batteryAnimationView.setOnTouchListener(this);
        currentModeText = (TextView)findViewById(R.id.current_mode);
        currentModeText.setOnClickListener(shortcutClickListener);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // volumeLevels can only be scaled after audioManager is set, and must be ready before any
        // volume shortcut is updated. For a maximum of 7 the steps become 0, 2, 4 and 7.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        volumeLevels[1] = (int)(0.3D * (double)maxVolume);
        volumeLevels[2] = (int)(0.6D * (double)maxVolume);
        volumeLevels[3] = maxVolume;
        // Both services are started on each creation; the second intent carries an extra naming
        // the update request.
        startService(new Intent(this, KBatteryDoctorService.class));
        Intent intent = new Intent(this, BatteryOptService.class);
        intent.putExtra("battery_opt_service_type", "battery_opt_service_type_update");
        startService(intent);
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        hourTensImage = (ImageView)findViewById(R.id.hour_tens_digit);
        hourOnesImage = (ImageView)findViewById(R.id.hour_single_digit);
        minTensImage = (ImageView)findViewById(R.id.min_tens_digit);
        minOnesImage = (ImageView)findViewById(R.id.min_single_digit);
        timeSeparatorImage = (ImageView)findViewById(R.id.time_seg);
        availableTimeLayout = (LinearLayout)findViewById(R.id.aviliable_time);
        // Also gets a click listener at the end of onCreate, which onResume replaces with a new
        // one.
        availableTimeLayout.setOnTouchListener(new AvailableTimeTouchListener(this));
        timeAddTip = (TextView)findViewById(R.id.time_add_tip);
        timeAddTip.setOnTouchListener(new TimeAddTipTouchListener(this));
        timeLeftTip = (TextView)findViewById(R.id.time_left_tip);
        timeLeftTip.setOnTouchListener(new TimeLeftTipTouchListener(this));
        buttonsTip = (TextView)findViewById(R.id.buttons_tip);
        wifiLayout = (LinearLayout)findViewById(R.id.shortcut_linear_wifi);
        screenLayout = (LinearLayout)findViewById(R.id.shortcut_linear_screen);
        dataLayout = (LinearLayout)findViewById(R.id.shortcut_linear_data);
        syncLayout = (LinearLayout)findViewById(R.id.shortcut_linear_sync);
        gpsLayout = (LinearLayout)findViewById(R.id.shortcut_linear_gps);
        bluetoothLayout = (LinearLayout)findViewById(R.id.shortcut_linear_bluetooth);
        tactileLayout = (LinearLayout)findViewById(R.id.shortcut_linear_tactile_feedback);
        volumeLayout = (LinearLayout)findViewById(R.id.shortcut_linear_volume);
        wifiOnIcon = (ImageView)findViewById(R.id.shortcut_img_wifi_on);
        wifiOffIcon = (ImageView)findViewById(R.id.shortcut_img_wifi_off);
        screenIcon10 = (ImageView)findViewById(R.id.shortcut_img_screen_10);
        screenIcon20 = (ImageView)findViewById(R.id.shortcut_img_screen_20);
        dataOnIcon = (ImageView)findViewById(R.id.shortcut_img_data_on);
        dataOffIcon = (ImageView)findViewById(R.id.shortcut_img_data_off);
        syncOnIcon = (ImageView)findViewById(R.id.shortcut_img_sync_on);
        syncOffIcon = (ImageView)findViewById(R.id.shortcut_img_sync_off);
        gpsIcon = (ImageView)findViewById(R.id.shortcut_img_gps);
        bluetoothOnIcon = (ImageView)findViewById(R.id.shortcut_img_bluetooth_on);
        bluetoothOffIcon = (ImageView)findViewById(R.id.shortcut_img_bluetooth_off);
        tactileOnIcon = (ImageView)findViewById(R.id.shortcut_img_tactile_feedback_on);
        tactileOffIcon = (ImageView)findViewById(R.id.shortcut_img_tactile_feedback_off);
        volumeOnIcon = (ImageView)findViewById(R.id.shortcut_img_volume_on);
        volumeOffIcon = (ImageView)findViewById(R.id.shortcut_img_volume_off);
        volumeText = (TextView)findViewById(R.id.shortcut_txt_volume);
        adLayout = findViewById(R.id.layout_ad);
        wifiLayout.setOnClickListener(shortcutClickListener);
        screenLayout.setOnClickListener(shortcutClickListener);
        dataLayout.setOnClickListener(shortcutClickListener);
        syncLayout.setOnClickListener(shortcutClickListener);
        gpsLayout.setOnClickListener(shortcutClickListener);
        bluetoothLayout.setOnClickListener(shortcutClickListener);
        tactileLayout.setOnClickListener(shortcutClickListener);
        volumeLayout.setOnClickListener(shortcutClickListener);
        findViewById(R.id.aviliable_time).setOnClickListener(new AvailableTimeClickListener(this));
        adText = (TextView)findViewById(R.id.ad_txt);
        adText.setOnClickListener(shortcutClickListener);
        adCloseIcon = (ImageView)findViewById(R.id.ad_close);
        adCloseIcon.setOnClickListener(shortcutClickListener);
        // The listener is static on TabLinearLayout, so onDestroy clears it to stop callbacks into
        // a destroyed activity.
        TabLinearLayout.setScrollOverListener(this);
        // Leaves the first onResume to call refreshShortcuts.
        initialized = false;
    }

    @Override
    protected void onDestroy()
    {
        // The battery animation view is told to clean up before the superclass handles
        // destruction.
        batteryAnimationView.onDestroy();
        super.onDestroy();
        TabLinearLayout.setScrollOverListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        // A pending back flag is cleared before normal handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && appSettings.isBackPending())
            appSettings.clearBackPending();
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyevent)
    {
        // Returns false for the back key without calling the superclass, so Activity's default
        // key-up handling is skipped for back; other keys are passed on.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        else
            return super.onKeyUp(keyCode, keyevent);
    }

    @Override
    protected void onPause()
    {
        // Each helper registered in onResume is unregistered here with the same application
        // context.
        stateReceiverHelper.unregister(getApplicationContext());
        batteryReceiverHelper.unregister(getApplicationContext());
        screenReceiverHelper.unregister(getApplicationContext());
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Registers the helpers, clears the volume-adjusting state, reloads battery level and
        // mode, chooses between the ad area and the mode text, attaches the tip listeners, and
        // reads all shortcut states on the first resume only.
        super.onResume();
        stateReceiverHelper.register(getApplicationContext());
        volumeAdjusting = false;
        batteryReceiverHelper.register(getApplicationContext());
        screenReceiverHelper.register(getApplicationContext());
        // A level of 100 is used when none has been stored.
        batteryVolume = appSettings.getBatteryLevel(100);
        batteryAnimationView.setVolume(batteryVolume);
        modeSetting = appSettings.getCustomUserModeSelectedIndex(-1);
        // The ad area is shown only when ads.properties exists in the app's files directory and
        // appSettings approves its id; otherwise the current mode is shown.
        if ( new File((new StringBuilder()).append(getFilesDir().getAbsolutePath()).append(File.separator).append("ads.properties").toString()).exists() )
        {
            Properties properties = PropertiesLoader.loadProperties((new StringBuilder()).append(getFilesDir().getAbsolutePath()).append(File.separator).append("ads.properties").toString());
            String s = properties.getProperty("id");
            if ( appSettings.isAdShow(s) )
            {
                if ( "image".equals(properties.getProperty("type")) )
                {
                    // An image ad uses adimage.jpg from the same directory as the background and
                    // clears the text.
                    BitmapDrawable bitmapdrawable = new BitmapDrawable((new StringBuilder()).append(getFilesDir().getAbsolutePath()).append(File.separator).append("adimage.jpg").toString());
                    adText.setBackgroundDrawable(bitmapdrawable);
                    adText.setText("");
                } else
                {
                    // A text ad's text is stored encoded and decoded through DeviceUtils with a
                    // fixed key before display.
                    String s2 = DeviceUtils.decryptString("13y40x0i", properties.getProperty("text"));
                    adText.setText(s2);
                    adText.setTextColor(getResources().getColor(R.color.bty_status_bottom_ad_txt));
                }
                adLayout.setVisibility(View.VISIBLE);
                currentModeText.setVisibility(View.GONE);
            } else {
                showSuperMode();
            }
        } else
        {
            showSuperMode();
        }
        availableTimeTip = findViewById(R.id.aviliable_time_tip);
        // These listeners are created again on every resume, replacing the ones from the last
        // resume and the click listener set on the time layout in onCreate.
        findViewById(R.id.time_add_tip).setOnClickListener(new AddTipClickListener(this));
        findViewById(R.id.time_left_tip).setOnClickListener(new LeftTipClickListener(this));
        findViewById(R.id.aviliable_time).setOnClickListener(new AvailableTimeResumeClickListener(this));
        // With no custom mode selected, the suggestion text replaces whatever showSuperMode wrote;
        // the view's visibility is not changed here.
        if(modeSetting == -1)
            currentModeText.setText(getString(R.string.suggest_normal_mode));
        availableTimeTip.setOnClickListener(new AvailableTimeTipClickListener(this));
        // The tip's visibility follows the stored preference on every resume.
        if(appSettings.isAvailableTimeTip())
            availableTimeTip.setVisibility(View.VISIBLE);
        else
            availableTimeTip.setVisibility(View.GONE);
        if(!initialized)
        {
            refreshShortcuts();
            initialized = true;
        }
        // During a valid trial only the first line of the trial message is shown; a duration of 0
        // is Toast.LENGTH_SHORT.
        if(TextUtils.equals(appSettings.getRunningStatus(), "trial_valid"))
        {
            Toast.makeText(this, LicenseManager.getInstance(getApplicationContext()).getTrialMessage().split("\n")[0], 0).show();
        }
    }

    @Override
    public void onScroolOver()
    {
        // Each scroll-over re-reads every shortcut, which also refreshes the tip and the remaining
        // time.
        refreshShortcuts();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // Only the battery animation reacts: action 0 (down) marks it pressed and redraws it, and
        // action 1 (up) clears the mark, redraws it and opens the battery info screen. Every event
        // on every view is consumed by returning true.
        switch(view.getId()) {
        case R.id.battery_animation_vertical:
            switch(motionevent.getAction()) {
            case 0:
                batteryAnimationView.actionDown = true;
                batteryAnimationView.postInvalidate();
                return true;
            case 1:
                batteryAnimationView.actionDown = false;
                batteryAnimationView.postInvalidate();
                openBatteryInfo();
                return true;
            default:
                return true;
            }
        default:
            break;
        }
        return true;
    }
}
