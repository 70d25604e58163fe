/*
 * Edits one saved power mode, picked by the "saving_mode_position" extra, and writes it back to
 * PreferenceStore under that same position. onCreate reads each stored setting into the fields and
 * sets each row's open or close background to match; some settings fall back to the device's
 * current state when nothing is stored. The click, spinner and dialog listener classes are built
 * with this activity, so they can reach its package-private fields. saveMode writes every field
 * back, captures the mode's settings into pendingDialogData and shows the save dialog, which
 * onCreateDialog builds from that map.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.ui.BrightnessDialog;
import com.drarivik.kbatterydoctor.util.Counter;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.HashMap;

public class EditModeActivity extends Activity {

    /**
     * Dialog id that onCreateDialog answers with a BrightnessDialog seeded from brightness and
     * brightnessAuto.
     */
    public final static int SCREEN_LIGHT_DIALOG = 1;
    /**
     * Dialog id shown by saveMode; the same id is handed to PowerModeHelper.createHandler in
     * onCreate.
     */
    private final static int SAVE_MODE_DIALOG_ID = 5;

    BrightnessDialog brightnessDialog;
    Counter modeHelper;
    EditText modeNameEdit;
    int modePosition;
    /**
     * Built with the activity itself; this one listener instance serves every clickable row and
     * both buttons.
     */
    private View.OnClickListener clickListener = new EditModeClickListener(this);
    private RelativeLayout screenLightRelative;
    private TextView screenLightValue;
    private RelativeLayout screenTimeoutRelative;
    private Spinner screenTimeoutSpinner;
    private String[] timeoutLabels = null;
    /**
     * Millisecond values parallel to timeoutLabels; saveMode stores timeoutValues[timeoutIndex],
     * so the index must stay inside this array.
     */
    int[] timeoutValues;
    /**
     * Spinner position of the chosen timeout; stays 1 when the stored timeout matches none of the
     * cases in onCreate.
     */
    int timeoutIndex = 1;

    private RelativeLayout wifiSettingRelative;
    TextView wifiSettingValue;
    private RelativeLayout mobileSettingRelative;
    TextView mobileSettingValue;
    private RelativeLayout bluetoothRelative;
    TextView bluetoothValue;
    private RelativeLayout automaticSyncRelative;
    TextView automaticSyncValue;
    private RelativeLayout vibratorRelative;
    TextView vibratorValue;
    private RelativeLayout feedbackRelative;
    TextView feedbackValue;
    private Button saveButton;
    private Button cancelButton;
    /**
     * Read as a 0–255 value by updateBrightnessText; brightnessAuto is 1 for automatic.
     */
    int brightness;
    int brightnessAuto;

    AudioManager audioManager;
    private ConnectivityManager connectivityManager;

    private ImageView mobileDivider;

    PreferenceStore settingsStore;

    /**
     * Working copies of the toggles that saveMode writes back. onCreate replaces them from the
     * store, except that mobileEnabled is read only when SDK_INT > 8 and bluetoothEnabled only
     * when a Bluetooth adapter exists, so those keep these initial values otherwise.
     */
    boolean mobileEnabled = false;
    boolean wifiEnabled = true;
    boolean bluetoothEnabled = true;
    boolean automaticSyncEnabled = true;
    boolean vibratorEnabled = true;
    boolean feedbackEnabled = true;

    /**
     * Filled by saveMode right before showDialog(SAVE_MODE_DIALOG_ID); null until the first save.
     */
    HashMap pendingDialogData = null;
    Handler handler = null;

    // 更新自定义模式的时候 刷新亮度显示
    final void updateBrightnessText() {
        // In automatic mode no percentage is shown, though brightness keeps its value.
        if (brightnessAuto == 1) { // 自动调节亮度
            screenLightValue.setText(R.string.automatic);
        } else {
            // Integer scaling truncates: the default 26 gives 2600 / 255 = 10, shown as 10%, and
            // 255 gives 100.
            int value = brightness * 100 / 255;

            screenLightValue.setText(getString(R.string.percentage_value, value));

        }
    }

    // 保存自定义模式的各项设置，并弹出应用模式的对话框
    static void saveMode(EditModeActivity activity) {
        // Every field is written under modePosition, the same key onCreate read it from.
        activity.settingsStore.setScreenBrightness(activity.modePosition, activity.brightness);
        activity.settingsStore.setScreenBrightnessMode(activity.modePosition, activity.brightnessAuto);
        activity.settingsStore.setScreenOffTimeout(activity.modePosition,
                activity.timeoutValues[activity.timeoutIndex]);
        // Same version check that made the mobile row visible in onCreate; on older versions no
        // mobile value is written for the mode.
        if (Build.VERSION.SDK_INT > 8) {
            activity.settingsStore.setMobileData(activity.modePosition, activity.mobileEnabled);
        }
        // Wi-Fi is kept as an int, 0 for on and 2 for off, which onCreate reads back as enabled
        // whenever the value is not 2; vibrate is kept as 1 or 0 in the same way.
        activity.settingsStore.setWifiSetting(activity.modePosition, activity.wifiEnabled ? 0 : 2);
        activity.settingsStore.setBluetoothSetting(activity.modePosition, activity.bluetoothEnabled);
        activity.settingsStore.setMasterSyncAutoMatically(activity.modePosition, activity.automaticSyncEnabled);
        activity.settingsStore.setVibrateMode(activity.modePosition, activity.vibratorEnabled ? 1 : 0);
        activity.settingsStore.setFeedBack(activity.modePosition, activity.feedbackEnabled);
        // The map must exist before showDialog, because onCreateDialog builds the save dialog from
        // it.
        activity.pendingDialogData = PowerModeHelper.captureModeSettings(activity.getContentResolver(), activity,
                activity.audioManager, activity.modePosition);
        activity.showDialog(SAVE_MODE_DIALOG_ID);
        // showDialog does not wait for the user, so the change time is stamped as soon as the save
        // runs, whatever is then chosen in the dialog.
        activity.settingsStore.setModeChangeTime(System.currentTimeMillis());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_mode);

        this.handler = PowerModeHelper.createHandler(this, SAVE_MODE_DIALOG_ID);
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.modeHelper = new Counter();
        this.settingsStore = PreferenceStore.getInstance(getApplicationContext());
        // Position 0 is used when the caller passes no position.
        this.modePosition = getIntent().getIntExtra("saving_mode_position", 0);
        // Labels and values are two parallel resource arrays: the spinner shows the labels and
        // saveMode stores the value at the same index.
        this.timeoutLabels = getResources().getStringArray(R.array.screen_timeout_items);
        this.timeoutValues = getResources().getIntArray(R.array.screen_timeout_values);

        this.modeNameEdit = (EditText) findViewById(R.id.add_mode_value);

        // 屏幕亮度
        this.screenLightRelative = (RelativeLayout) findViewById(R.id.screen_light_relative);
        this.screenLightRelative.setOnClickListener(clickListener);
        this.screenLightValue = (TextView) findViewById(R.id.screen_light_value);

        // 屏幕超时
        this.screenTimeoutRelative = (RelativeLayout) findViewById(R.id.screen_timeout_relative);
        this.screenTimeoutRelative.setOnClickListener(clickListener);
        this.screenTimeoutSpinner = (Spinner) findViewById(R.id.screen_timeout_value);


        // Wi-Fi
        this.wifiSettingRelative = (RelativeLayout) findViewById(R.id.wifi_setting_relative);
        this.wifiSettingRelative.setOnClickListener(clickListener);
        this.wifiSettingValue = (TextView) findViewById(R.id.wifi_setting_value);

        // The mobile row is only shown and wired on SDK_INT > 8; below that mobileSettingRelative,
        // mobileSettingValue and connectivityManager stay null.
        if (Build.VERSION.SDK_INT > 8) {
            // 移动网络
            this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            this.mobileSettingRelative = (RelativeLayout) findViewById(R.id.mobile_setting_relative);
            this.mobileDivider = (ImageView) this.findViewById(R.id.img_mobile_div);
            this.mobileSettingRelative.setVisibility(View.VISIBLE);
            this.mobileDivider.setVisibility(View.VISIBLE);
            this.mobileSettingRelative.setOnClickListener(clickListener);
            this.mobileSettingValue = (TextView) findViewById(R.id.mobile_setting_value);
            // Falls back to whether mobile data is on right now when the mode has no stored value.
            mobileEnabled = this.settingsStore.getMobileData(this.modePosition,
                    DeviceUtils.isMobileDataEnabled(this.connectivityManager));
            if (mobileEnabled) {
                mobileSettingValue.setBackgroundResource(R.drawable.open);
            } else {
                mobileSettingValue.setBackgroundResource(R.drawable.close);
            }
        }

        // 屏幕亮度
        this.brightnessAuto = this.settingsStore.getScreenBrightnessMode(this.modePosition, 1);
        this.brightness = this.settingsStore.getScreenBrightness(this.modePosition, 26);
        updateBrightnessText();

        // 屏幕超时
        int timeoutSetting = this.settingsStore.getScreenOffTimeout(this.modePosition, 15000);
        switch (timeoutSetting) {
            case 15000:
                this.timeoutIndex = 0;
                break;
            case 30000:
                this.timeoutIndex = 1;
                break;
            case 60000:
                this.timeoutIndex = 2;
                break;
            case 120000:
                this.timeoutIndex = 3;
                break;
            case 600000:
                this.timeoutIndex = 4;
        }

        // 屏幕超时
        ArrayAdapter<String> timeoutAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeoutLabels);
        timeoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.screenTimeoutSpinner.setAdapter(timeoutAdapter);
        this.screenTimeoutSpinner.setSelection(this.timeoutIndex);
        this.screenTimeoutSpinner.setOnItemSelectedListener(new EditModeItemSelectedListener(this));

        // WIFI
        this.wifiEnabled = DeviceUtils.isWifiEnabled(EditModeActivity.this);


        try {
            // Default 2 means off, so a mode with no stored Wi-Fi value starts disabled.
            int wifiState = this.settingsStore.getWifiSetting(this.modePosition, 2);
            this.wifiEnabled = (wifiState != 2);
        } catch (Exception e) {
            // If the int read throws, the boolean overload is tried instead, with the current
            // Wi-Fi state as its default.
            this.wifiEnabled = this.settingsStore.getWifiSetting(this.modePosition, DeviceUtils.isWifiEnabled(this));
        }

        if (this.wifiEnabled) {
            this.wifiSettingValue.setBackgroundResource(R.drawable.open);
        } else {
            this.wifiSettingValue.setBackgroundResource(R.drawable.close);
        }

        // 蓝牙
        this.bluetoothRelative = (RelativeLayout) findViewById(R.id.bluetooth_relative);
        this.bluetoothRelative.setOnClickListener(clickListener);
        this.bluetoothValue = (TextView) findViewById(R.id.bluetooth_value);

        // 同步
        this.automaticSyncRelative = (RelativeLayout) findViewById(R.id.automatic_sync_relative);
        this.automaticSyncRelative.setOnClickListener(clickListener);
        this.automaticSyncValue = (TextView) findViewById(R.id.automatic_sync_value);

        // 振动
        this.vibratorRelative = (RelativeLayout) findViewById(R.id.vibrator_relative);
        this.vibratorRelative.setOnClickListener(clickListener);
        this.vibratorValue = (TextView) findViewById(R.id.vibrator_value);

        // 触屏反馈
        this.feedbackRelative = (RelativeLayout) findViewById(R.id.feedback_relative);
        this.feedbackRelative.setOnClickListener(clickListener);
        this.feedbackValue = (TextView) findViewById(R.id.feedback_value);

        // Button
        this.saveButton = (Button) findViewById(R.id.save_button);
        this.cancelButton = (Button) findViewById(R.id.cancel_button);
        this.saveButton.setOnClickListener(clickListener);
        this.cancelButton.setOnClickListener(clickListener);


        this.settingsStore = PreferenceStore.getInstance(getApplicationContext());

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();

        // 判断是否有蓝牙设备
        if (bluetoothAdapter != null) {
            this.bluetoothRelative = (RelativeLayout) findViewById(R.id.bluetooth_relative);
            this.bluetoothRelative.setVisibility(View.VISIBLE);
            this.bluetoothRelative.setOnClickListener(clickListener);
            this.bluetoothValue = (TextView) findViewById(R.id.bluetooth_value);
            this.bluetoothEnabled = this.settingsStore
                    .getBluetoothSetting(modePosition);

            if (bluetoothEnabled) {
                bluetoothValue.setBackgroundResource(R.drawable.open);
            } else {
                bluetoothValue.setBackgroundResource(R.drawable.close);
            }
        }

        this.automaticSyncEnabled = this.settingsStore
                .getMasterSyncAutoMatically(modePosition);
        if (automaticSyncEnabled) {
            automaticSyncValue.setBackgroundResource(R.drawable.open);
        } else {
            automaticSyncValue.setBackgroundResource(R.drawable.close);
        }

        this.vibratorEnabled = this.settingsStore
                .isVibrateMode(modePosition);
        if (vibratorEnabled) {
            vibratorValue.setBackgroundResource(R.drawable.open);
        } else {
            vibratorValue.setBackgroundResource(R.drawable.close);
        }

        this.feedbackEnabled = this.settingsStore
                .isFeedback(modePosition);
        if (feedbackEnabled) {
            feedbackValue.setBackgroundResource(R.drawable.open);
        } else {
            feedbackValue.setBackgroundResource(R.drawable.close);
        }

        // The caller must pass saving_mode_name, since its length is read to put the cursor after
        // its last character.
        String modeName = getIntent().getStringExtra("saving_mode_name");
        modeNameEdit.setText(modeName);
        modeNameEdit.setSelection(modeName.length());

        // Preset result: unless replaced later, finishing reports RESULT_CANCELED along with the
        // launching intent.
        setResult(RESULT_CANCELED, getIntent());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case SAVE_MODE_DIALOG_ID :
                // Built from the map captured in saveMode, with an EditModeOptimizeCallback that
                // holds this activity.
                dialog = PowerModeHelper.buildModeDialog(this.pendingDialogData,
                    this, new EditModeOptimizeCallback(this), modePosition, true);
                break;
            case EditModeActivity.SCREEN_LIGHT_DIALOG:
                // 获取亮度值 和亮度自动调节
                this.brightnessDialog = new BrightnessDialog(this, this.brightness, this.brightnessAuto);
                this.brightnessDialog.setTitle(R.string.screen_light_title);
                this.brightnessDialog.setIcon(R.drawable.ic_settings_display);
                // OK and Cancel are handled by listener classes that receive this activity.
                this.brightnessDialog.setPositiveButton(R.string.btn_ok, new EditModeBrightnessDialogListener(this));
                this.brightnessDialog.setNegativeButton(R.string.btn_cancel, new EditModeDialogCancelListener(this));
                dialog = this.brightnessDialog.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

}
