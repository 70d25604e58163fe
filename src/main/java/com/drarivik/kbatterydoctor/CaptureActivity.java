/*
 * Runs a full-screen camera scan and turns a scanned settings string into a new saved power mode.
 * The camera opens only when the activity is resumed and its preview surface exists: onResume
 * opens it directly, or surfaceCreated opens it later. onPause stops the decode handler and closes
 * the driver, so the next resume starts fresh. handleDecode gives beep and vibration feedback,
 * keeps the text and picks a dialog. importMode then reads that text, writes its fields into a new
 * mode slot, applies the mode and reports a score from calculateScore.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.barcode.camera.CameraManager;
import com.drarivik.kbatterydoctor.barcode.decoding.CaptureHandler;
import com.drarivik.kbatterydoctor.ui.MyAlertDialog;
import com.drarivik.kbatterydoctor.ui.ViewfinderView;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * Camera scan screen. The decoded text is kept in resultText. Text starting with "drarivik,"
 * offers an import in dialog 1; anything else shows the retry dialog 2.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Created by initCamera and set back to null in onPause, so a non-null value means decoding is
     * running for the current resume.
     */
    CaptureHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists; it decides whether onResume can open the camera at
     * once or must wait for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Both this and characterSet are reset to null on each resume and passed to the decode handler
     * as they are.
     */
    private Vector decodeFormats;
    private String characterSet;
    /**
     * Built on the first resume that has normal ringer mode and kept until onDestroy; null when
     * loading the beep sound failed.
     */
    private MediaPlayer beepPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Starts empty so importMode always has a string to split, even before any scan.
     */
    String resultText = "";

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new CaptureCompletionListener(this);

    /**
     * Scores a mode by adding 150 for each battery-saving setting and subtracting 150 for each
     * draining one. For example, manual brightness at 20, a 15 second screen timeout and Wi-Fi off
     * give 150 + 150 + 150 = 450 before the remaining checks.
     */
    private float calculateScore(final int mode) {
        float number = 0.0F;
        final float step = 150.0F;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this.getApplicationContext());
        ContentResolver contentResolver = this.getContentResolver();
        this.getResources().getColor(R.color.red);
        // This value lies between the 28 and 127 limits below, so a mode with no stored brightness
        // adds nothing.
        int defaultBrightness = 77;
        int brightnessMode = preferenceStore.getScreenBrightnessMode(mode, 1);
        int brightness = preferenceStore.getScreenBrightness(mode, defaultBrightness);
        if (DeviceUtils.isAutoBrightnessEnabled(contentResolver)) {
            // A stored brightness mode of 1 is skipped in both branches, so only other modes are
            // scored by level: 28 or less adds 150, and over 127 subtracts 150.
            if (brightnessMode != 1) {
                if (brightness <= 28) {
                    number += step;
                } else if (brightness > 127) {
                    number -= step;
                }
            }
        } else if (brightnessMode != 1) {
            preferenceStore.getScreenBrightness(mode, defaultBrightness);
            if (brightness <= 28) {
                number += step;
            } else if (brightness > 127) {
                number -= step;
            }
        }
        // The timeout defaults to 30000 ms, which falls between the limits and scores nothing;
        // 15000 ms or less adds, and 60000 ms or more subtracts.
        int screenOffTimeout = preferenceStore.getScreenOffTimeout(mode, 30 * 1000);
        if (screenOffTimeout <= 15 * 1000) {
            number += step;
        } else if (screenOffTimeout >= 60 * 1000) {
            number -= step;
        }
        boolean wifiOn = true;
        try {
            // A stored Wi-Fi setting of 2 counts as off; any other value, including the default 0,
            // counts as on.
            int wifiSetting = preferenceStore.getWifiSetting(mode, 0);
            if (wifiSetting != 2) {
                wifiOn = true;
            } else {
                wifiOn = false;
            }
        } catch (Exception e) {
            // If reading the int setting throws, the boolean form is read instead, with the
            // device's current Wi-Fi state as its default.
            boolean wifiEnabled = DeviceUtils.isWifiEnabled(this);
            wifiOn = preferenceStore.getWifiSetting(mode, wifiEnabled);
        }
        if (!wifiOn) {
            number += step;
        }
        // The mobile data check runs only above API level 8, so on older platforms it never adds
        // to the score.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            boolean mobileDataEnabled = DeviceUtils.isMobileDataEnabled(connectivityManager);
            boolean mobileData = preferenceStore.getMobileData(mode, mobileDataEnabled);
            if (!mobileData) {
                number += step;
            }
        }
        boolean bluetoothSetting = preferenceStore.getBluetoothSetting(mode);
        // A device without Bluetooth gets no points here, even when the mode turns Bluetooth off.
        if (DeviceUtils.hasBluetooth() && !bluetoothSetting) {
            number += step;
        }
        if (!preferenceStore.getMasterSyncAutoMatically(mode)) {
            number += step;
        }
        if (!preferenceStore.isVibrateMode(mode)) {
            number += step;
        }
        if (!preferenceStore.isFeedback(mode)) {
            number += step;
        }
        // The result is a multiple of 150 and can be negative when draining settings outweigh
        // saving ones.
        return number;
    }


    /**
     * If opening the driver fails, the method returns with handler still null, so no decoding
     * starts until a later call succeeds.
     */
    private void initCamera(SurfaceHolder paramSurfaceHolder) {
        try {
            CameraManager.get().openDriver(paramSurfaceHolder);
        } catch (IOException|RuntimeException ignore) {
            return;
        }

        // The null check keeps an existing handler rather than replacing it.
        if (handler == null)
            handler = new CaptureHandler(this, decodeFormats, characterSet);
    }

    // Stores the scanned "drarivik,..." values as a new custom mode and applies it.
    static void importMode(CaptureActivity activity) {
        // Custom modes are numbered from 3 upward: with no saved list the first import uses 3, and
        // with N names saved it uses N + 3, so a list of two names gives mode 5.
        int mode = 3;
        PreferenceStore preferenceStore = PreferenceStore.getInstance(activity.getApplicationContext());
        String customModes = preferenceStore.getCustomUserModeList();
        int lastIndex;
        if (!"".equals(customModes)) {
            String[] modeNames = customModes.split("\\|");
            mode = modeNames.length + 3;
            lastIndex = 0;
            for (int i = 0; i < modeNames.length; i++) {
                String modeName = modeNames[i];
                if (modeName != null && !"".equals(modeName) && modeName.length() >= 5) {
                    // Names shorter than five characters are skipped, so a name needs at least one
                    // character after its four-character prefix. The last matching name in list
                    // order sets lastIndex.
                    String prefix = modeName.substring(0, 4);
                    System.out.println(prefix);
                    if (prefix.equals(activity.getString(R.string.import_my_mode))) {
                        // A name with this prefix but no number after it is not an imported one.
                        try {
                            lastIndex = Integer.parseInt(modeName.substring(4, modeName.length()));
                        } catch (NumberFormatException ignore) {
                        }
                    }
                }
            }
        } else {
            lastIndex = 0;
        }
        // Field 0 is the "drarivik" tag, and fields 1 to 9 are read in a fixed order. Fewer than
        // ten fields or a non-numeric number lands in the catch below.
        String[] values = activity.resultText.split(",");
        // Any exception in this block, whether from a short field list, a bad number or a store
        // call, ends the import with the failure toast.
        try {
            preferenceStore.setScreenBrightnessMode(mode, Integer.parseInt(values[1]));
            preferenceStore.setScreenBrightness(mode, Integer.parseInt(values[2]));
            preferenceStore.setScreenOffTimeout(mode, Integer.parseInt(values[3]));
            // The sender writes mobile data (true/false) in field 4 and the Wi-Fi setting
            // (0 on, 2 off) in field 5. Any text other than "true", ignoring case, stores false.
            preferenceStore.setMobileData(mode, new Boolean(values[4]).booleanValue());
            preferenceStore.setWifiSetting(mode, Integer.parseInt(values[5]));
            preferenceStore.setBluetoothSetting(mode, new Boolean(values[6]).booleanValue());
            preferenceStore.setMasterSyncAutoMatically(mode, new Boolean(values[7]).booleanValue());
            preferenceStore.setVibrateMode(mode, Boolean.parseBoolean(values[8]) ? 1 : 0);
            preferenceStore.setFeedBack(mode, Boolean.parseBoolean(values[9]));
            String modePrefix = activity.getString(R.string.import_my_mode);
            // The new name is the prefix plus one more than lastIndex, so after a name ending in 2
            // the import is named with 3.
            lastIndex++;
            preferenceStore.setCurrentSavingMode(modePrefix + lastIndex);
            // The new mode becomes the current one.
            preferenceStore.setCustomUserModeSelectedIndex(mode);
            preferenceStore.setCurrentSavingMode(activity.getString(R.string.import_my_mode) + lastIndex);
            // The name is appended after a '|' separator, matching the split at the top of this
            // method.
            if (!"".equals(customModes)) {
                preferenceStore.setCustomUserModeList(preferenceStore.getCustomUserModeList() + "|" + activity.getString(R.string.import_my_mode) + lastIndex);
            } else {
                preferenceStore.setCustomUserModeList(activity.getString(R.string.import_my_mode) + lastIndex);
            }
            PowerModeHelper.applyMode((Context) activity, mode);
            // The toast scales the score by the battery level, which defaults to 100. A score of
            // 900 at level 40 gives 900 * 40 / 100 / 60 = 6, truncated by the int cast.
            float score = activity.calculateScore(mode);
            int batteryLevel = preferenceStore.getBatteryLevel(100);
            Toast.makeText(activity,
                    activity.getString(R.string.mode_optimization_result, preferenceStore.getCurrentSavingMode(activity.getString(R.string.super_mode)),
                    Integer.valueOf((int) (score * batteryLevel / 100.0F / 60.0F))), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.import_failure), Toast.LENGTH_SHORT).show();
        }
    }

    public final ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * The result bitmap is drawn over the viewfinder before the feedback and the dialog choice.
     */
    public final void handleDecode(Result result, Bitmap barcode) {
        viewfinderView.drawResultBitmap(barcode);
        // playBeep is false outside normal ringer mode, and beepPlayer is null if the sound failed
        // to load; either one skips the beep.
        if ((playBeep) && (beepPlayer != null))
            beepPlayer.start();
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms; vibrate is set true on every resume.
            vibrator.vibrate(200L);
        }
        resultText = result.getText();
        if (resultText.startsWith("drarivik,")) {
            showDialog(1);
        } else {
            showDialog(2);
        }
    }

    public final Handler getHandler() {
        return handler;
    }

    public final void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_capture);
        // CameraManager is initialised here so that CameraManager.get() in initCamera and onPause
        // has an instance to return.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only ids 1 and 2 build a dialog; any other id returns null.
        Dialog dialog = null;
        MyAlertDialog.Builder builder;
        switch (id) {
            case 1:
                builder = new MyAlertDialog.Builder(this);
                builder.setTitle(R.string.parse_succeed_title);
                builder.setMessage(R.string.parse_succeed_message);
                builder.setPositiveButton(R.string.btn_use, new CaptureFinishClickListener(this));
                builder.setNegativeButton(R.string.btn_cancel, new CaptureCancelClickListener(this));
                dialog = builder.create();
                break;
            case 2:
                builder = new MyAlertDialog.Builder(this);
                builder.setTitle(R.string.parse_failed_title);
                builder.setMessage(R.string.parse_failed_message);
                builder.setPositiveButton(R.string.btn_ok, new CaptureRetryClickListener(this));
                dialog = builder.create();
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The beep player kept across resumes is let go with the screen.
        if (beepPlayer != null)
            beepPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Decoding stops before the camera driver closes, and handler is cleared so the next
            // initCamera builds a new one.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, the camera opens now; otherwise this activity
        // registers as the holder callback and surfaceCreated opens it.
        if (hasSurface)
            initCamera(surfaceHolder);
        else {
            surfaceHolder.addCallback(this);
            // The push-buffer type is needed for camera preview on platforms before API level 11
            // and is ignored after that.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent or vibrate ringer modes turn the beep off for this resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
            playBeep = false;
        if ((playBeep) && (beepPlayer == null)) {
            // The volume keys then adjust the music stream, which is the stream the beep plays on.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                // The beep plays at a tenth of full volume on both channels.
                beepPlayer.setVolume(0.1F, 0.1F);
                beepPlayer.prepare();
            } catch (IOException ignore) {
                // After a load failure handleDecode skips the beep, and a later resume tries to
                // build the player again.
                beepPlayer = null;
            }
        }
        vibrate = true;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes surface creation open the camera only once, until surfaceDestroyed clears
        // it.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

}
