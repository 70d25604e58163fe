/*
 * Builds a shareable image of the phone's battery state and of the settings of the selected custom
 * power mode. onCreate turns the stored remaining-time estimate into four digit drawables, packs
 * the mode's settings into a comma-separated string and hands it to a QrCodeShareTask wired to
 * handler. createQrBitmap takes a QR bitmap, scales it and has composeShareImage draw header,
 * phone model, battery picture, time digits and code onto one 420 by 500 bitmap. startGenerating
 * shows a progress dialog and starts QRcodeSaveRunnable on a new thread, and saveBitmap writes a
 * bitmap as a PNG file, reporting failures to handler.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.share.qrcode.QrCodeShareTask;
import com.drarivik.kbatterydoctor.ui.BatteryAnimation;
import com.drarivik.kbatterydoctor.ui.MyAlertDialog;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.FileUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor.util.ProgressDialogHelper;
import com.drarivik.kbatterydoctor.util.SystemInfo;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GenerateQRcodeActivity extends Activity {
    /**
     * Result of DisplayUtil.getExtendedTime for the current battery level, truncated to int; set
     * each time composeShareImage runs and shown through time_add_tip.
     */
    int timeAdded;

    private int estimatedMinutes;

    private PreferenceStore settingsStore;
    QrCodeShareTask qrCodeTask;

    private int sharePhase = 3;

    private boolean chargingMode = false;
    /**
     * Second text line beside the battery picture, chosen in onCreate by the charging state.
     */
    String timeTipText = "";
    /**
     * Drawable ids for hour tens, hour ones, minute tens and minute ones, in the order
     * composeShareImage draws them left to right; replaced in onCreate.
     */
    int[] digitResIds = new int[4];
    /**
     * Created on first use by startGenerating and reused after that.
     */
    ProgressDialogHelper progressDialog = null;

    /**
     * Message and dialog codes; msgPending also serves as the id of the failure dialog in
     * onCreateDialog.
     */
    private final int msgSuccess = 1;
    private final int msgPending = 2;
    private final int msgRetry = 3;
    private final int msgCancel = 4;
    private final int msgStart = 5;

    private final int qrSizeDp = 140;

    /**
     * Built with the activity; it is given to the share task and receives the messages sent by
     * saveBitmap.
     */
    Handler handler = new QRcodeHandler(this);

    // 生成分享图片：标题、手机信息、电池图、剩余时间数字和二维码
    static Bitmap composeShareImage(GenerateQRcodeActivity activity, Bitmap batteryBitmap, Bitmap qrBitmap) {
        Bitmap result;
        // Returns null unless both the battery picture and the QR code are given.
        if (batteryBitmap != null && qrBitmap != null) {
            int width = batteryBitmap.getWidth();
            int height = batteryBitmap.getHeight();
            qrBitmap.getWidth();
            int qrHeight = qrBitmap.getHeight();
            Paint paint = new Paint();
            paint.setTextSize(18.0F);
            // Fixed layout: header band to y 50, text lines at 80, 102 and 124, body background
            // from 144 to 327, time block around 169–310 and the QR code from y 340.
            result = Bitmap.createBitmap(420, 500, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            paint.setColor(Color.rgb(255, 255, 255));
            canvas.drawRect(0.0F, 0.0F, 420.0F, 500.0F, paint);
            paint.setColor(Color.rgb(240, 240, 241));
            paint.setAntiAlias(true);
            // The header band is drawn 450 wide; the 420-wide canvas clips it.
            Rect rect = new Rect(0, 0, 450, 50);
            canvas.drawRect(rect, paint);
            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new Rect(10, 10, 40, 40), null);
            paint.setColor(Color.GRAY);
            canvas.drawText(activity.getString(R.string.logo_tip, SystemInfo.getVersionName(activity)), 50.0F,
                    30.0F, paint);
            paint.setColor(Color.BLACK);
            canvas.drawLine(0.0F, 50.0F, 450.0F, 50.0F, paint);
            paint.setTextSize(15.0F);
            String phoneText = activity.getString(R.string.my_phone, Build.MODEL, Build.VERSION.RELEASE);
            canvas.drawText(phoneText, 30.0F, 80.0F, paint);
            paint.getTextBounds(phoneText, 0, phoneText.length(), rect);
            canvas.drawText(activity.getString(R.string.pk_doctor), 30.0F, 102.0F, paint);
            canvas.drawText(activity.getString(R.string.shared_time), 30.0F, 124.0F, paint);
            Bitmap bodyBackground = BitmapFactory.decodeResource(activity.getResources(), R.drawable.top_body_bg);
            // The last 20 rows of the background are cut off and the rest is stretched into 380 x
            // 183.
            canvas.drawBitmap(bodyBackground, new Rect(0, 0, bodyBackground.getWidth(), bodyBackground.getHeight() - 20),
                    new Rect(20, 144, 400, 327), null);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Battery level defaults to 100 when none is stored.
            int batteryLevel = PreferenceStore.getInstance(activity.getApplicationContext()).getBatteryLevel(100);
            activity.timeAdded = (int) DisplayUtil.getExtendedTime(activity.getApplicationContext(), batteryLevel);
            String timeAddText = activity.getString(R.string.time_add_tip, Integer.valueOf(activity.timeAdded));
            paint.setTextSize(15.0F);
            float density = DeviceUtils.getScreenDensity(activity.getApplicationContext());
            // 根据屏幕宽度调整电池图和文字的位置
            if (metrics.widthPixels <= 240) {
                int bottom = (int) (density * 430.0F);
                canvas.drawBitmap(batteryBitmap, new Rect(0, 0, width, height),
                        new Rect(50, 179, width * (bottom - 179) / height + 50, bottom), null);
                canvas.drawText(timeAddText, 210.0F, 201.0F, paint);
                canvas.drawText(activity.timeTipText, 210.0F, 222.0F, paint);
            } else if (metrics.widthPixels < 480) {
                canvas.drawBitmap(batteryBitmap, 50.0F, 179.0F, null);
                canvas.drawText(timeAddText, 210.0F, 201.0F, paint);
                canvas.drawText(activity.timeTipText, 210.0F, 222.0F, paint);
            } else {
                // Wide screens fit the battery to 141 px high from y 169; a 200 x 300 picture
                // becomes 94 x 141.
                canvas.drawBitmap(batteryBitmap, new Rect(0, 0, width, height),
                        new Rect(40, 169, width * 141 / height + 40, 310), null);
                canvas.drawText(timeAddText, 210.0F, 185.0F, paint);
                canvas.drawText(activity.timeTipText, 210.0F, 210.0F, paint);
            }
            // Digits and colon shrink to 60% only on screens 480 px or wider, where they also sit
            // about 5 px higher and further apart.
            Matrix matrix = new Matrix();
            matrix.postScale(0.6F, 0.6F);
            Bitmap firstHourDigit = BitmapFactory.decodeResource(activity.getResources(), activity.digitResIds[0]);
            if (metrics.widthPixels < 480) {
                canvas.drawBitmap(firstHourDigit, 210.0F, 242.0F, null);
            } else {
                canvas.drawBitmap(Bitmap.createBitmap(firstHourDigit, 0, 0, firstHourDigit.getWidth(),
                        firstHourDigit.getHeight(), matrix, true), 210.0F, 237.0F, null);
            }
            Bitmap secondHourDigit = BitmapFactory.decodeResource(activity.getResources(), activity.digitResIds[1]);
            if (metrics.widthPixels < 480) {
                canvas.drawBitmap(secondHourDigit, 243.0F, 242.0F, null);
            } else {
                canvas.drawBitmap(Bitmap.createBitmap(secondHourDigit, 0, 0, secondHourDigit.getWidth(),
                        secondHourDigit.getHeight(), matrix, true), 250.0F, 237.0F, null);
            }
            Bitmap colon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.time_colon);
            if (metrics.widthPixels < 480) {
                canvas.drawBitmap(colon, 275.0F, 242.0F, null);
            } else {
                canvas.drawBitmap(Bitmap.createBitmap(colon, 0, 0, colon.getWidth(), colon.getHeight(), matrix,
                        true), 292.0F, 236.0F, null);
            }
            Bitmap firstMinuteDigit = BitmapFactory.decodeResource(activity.getResources(), activity.digitResIds[2]);
            if (metrics.widthPixels < 480) {
                canvas.drawBitmap(firstMinuteDigit, 285.0F, 242.0F, null);
            } else {
                canvas.drawBitmap(Bitmap.createBitmap(firstMinuteDigit, 0, 0, firstMinuteDigit.getWidth(),
                        firstMinuteDigit.getHeight(), matrix, true), 302.0F, 237.0F, null);
            }
            Bitmap secondMinuteDigit = BitmapFactory.decodeResource(activity.getResources(), activity.digitResIds[3]);
            if (metrics.widthPixels < 480) {
                canvas.drawBitmap(secondMinuteDigit, 317.0F, 242.0F, null);
            } else {
                canvas.drawBitmap(Bitmap.createBitmap(secondMinuteDigit, 0, 0, secondMinuteDigit.getWidth(),
                        secondMinuteDigit.getHeight(), matrix, true), 340.0F, 237.0F, null);
            }
            // The QR code sits at (30, 340) and its text column starts at qrHeight + 45, 15 px
            // right of a square code; with a 140 px code the lines land at x 185 and y 380, 406,
            // 426 and 449.
            canvas.drawBitmap(qrBitmap, 30.0F, 340.0F, null);
            paint.setColor(Color.BLACK);
            paint.setTextSize(15.0F);
            canvas.drawText(activity.getString(R.string.you_just_do), qrHeight + 45, 380.0F, paint);
            canvas.drawText(activity.getString(R.string.right_bottom_1), qrHeight + 45, qrHeight / 3 + 360, paint);
            canvas.drawText(activity.getString(R.string.right_bottom_2), qrHeight + 45, qrHeight / 3 + 380, paint);
            canvas.drawText(activity.getString(R.string.right_bottom_3), qrHeight + 45, qrHeight / 3 + 403, paint);
            canvas.save();
            canvas.restore();
            if (secondMinuteDigit != null) {
                secondMinuteDigit.recycle();
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The charging text takes no number, so batteryLevel only fills time_left_tip when not
     * charging.
     */
    private String timeLeftText(boolean charging, int batteryLevel) {
        if(charging) {
            return getString(R.string.time_left_charge_tip);
        } else {
            return getString(R.string.time_left_tip, batteryLevel);
        }
    }

    // 显示进度对话框并在后台线程中处理图片
    static void startGenerating(GenerateQRcodeActivity activity, Bitmap bitmap) {
        // The progress dialog is made once and reused on later calls.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialogHelper();
            activity.progressDialog.setProgressStyle(0);
        }
        activity.progressDialog.show(activity, -1, activity.getString(R.string.generate_qrcoding));
        // The image work runs on a new thread, so the UI thread is not held while it runs.
        new Thread(new QRcodeSaveRunnable(activity, bitmap)).start();
    }

    // 把图片以 PNG 格式保存到指定路径
    static void saveBitmap(GenerateQRcodeActivity activity, Bitmap bitmap, String path) {
        // Outcomes go to handler: what 5 for a null bitmap, what 4 when the SD card is not
        // writable or the file cannot be opened; a successful write sends nothing here.
        if (bitmap == null) {
            Message message = activity.handler.obtainMessage(5);
            activity.handler.sendMessage(message);
        } else if (!FileUtils.isSdCardWritable()) {
            Message message = activity.handler.obtainMessage(4);
            activity.handler.sendMessage(message);
        } else {
            File file = new File(path);
            FileOutputStream stream;
            try {
                stream = new FileOutputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
                // The file cannot be written: told as storage not ready, as above.
                Message message = activity.handler.obtainMessage(4);
                activity.handler.sendMessage(message);
                return;
            }
            try {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed even when compress or flush fails.
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the field and returns null, so callers can assign the result in one step.
     */
    static QrCodeShareTask clearQrCodeTask(GenerateQRcodeActivity activity) {
        activity.qrCodeTask = null;
        return null;
    }

    // The QR code is ready: compose and save the share image.
    void showQrBitmap(Bitmap bitmap) {
        startGenerating(this, bitmap);
    }

    // Encoding failed: drop the task and show the failure dialog, whose OK closes the screen.
    void showQrError() {
        qrCodeTask = clearQrCodeTask(this);
        showDialog(msgPending);
    }

    /** Edge of the QR code on the share image in px; composeShareImage leaves room for 140. */
    public int getQrSize() {
        return qrSizeDp;
    }

    // Scales the QR code to size and draws it with the battery into the share image; null without a code.
    Bitmap createQrBitmap(int size, Bitmap qrBitmap) {
        if (qrBitmap == null) {
            return null;
        }
        // The code is scaled square, size by size, without filtering, so offsets in
        // composeShareImage taken from its height match its width too.
        return composeShareImage(this, drawBatteryBitmap(this), Bitmap.createScaledBitmap(qrBitmap, size, size, false));
    }

    // 把当前电量的电池动画画到一张图片上
    static Bitmap drawBatteryBitmap(GenerateQRcodeActivity activity) {
        // Uses the stored battery level, 100 by default, and draws the animation once into a
        // bitmap of its own size.
        int batteryLevel = PreferenceStore.getInstance(activity.getApplicationContext()).getBatteryLevel(100);
        BatteryAnimation animation = new BatteryAnimation(activity, 0, batteryLevel, false, false, false);
        Bitmap bitmap = Bitmap.createBitmap(animation.getmWidth(), animation.getmHeight(), Bitmap.Config.ARGB_8888);
        animation.draw(new Canvas(bitmap));
        return bitmap;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_generate_qrcode);

        settingsStore = PreferenceStore.getInstance(getApplicationContext());
        float estimatedHours = 0;
        // Holds the battery level percent; the tip shows the estimate read below.
        estimatedMinutes = settingsStore.getBatteryLevel(100);

        // Any non-zero plugged value counts as charging.
        int plugged = settingsStore.getPluggedStatus();
        // 根据 当前充电状态 获取时间和电量
        if (plugged == 0) { // 未充电状态
            // 获取预估使用时间
            estimatedHours = settingsStore.getBatteryAvailableTime();
            timeTipText = timeLeftText(false, (int) estimatedHours);
            chargingMode = false;
        } else if (plugged != 0) { // 充电
            // 获取预估充电时间
            estimatedHours = settingsStore.getBatteryRemainLength();
            timeTipText = timeLeftText(true, estimatedMinutes);
            chargingMode = true;
        }



        // A negative estimate shows as 00:00.
        if (estimatedHours < 0) {
            estimatedHours = 0;
        }

        // The estimate is split as minutes: 185 gives 3 hours 5 minutes, digits 0, 3, 0, 5; hours
        // above 99 are capped, so 6500 shows 99:20 instead of 108:20.
        int hours = ((int) estimatedHours) / 60;
        if (hours >= 100) {
            hours = 99;
        }
        int mins = ((int) estimatedHours) % 60;

        int firstHourDigit = hours / 10;
        int secondHourDigit = hours % 10;
        int firstMinuteDigit = mins / 10;
        int secondMinuteDigit = mins % 10;

        // Each digit is 0–9 and indexes BatteryStatusActivity.digitResIds directly; the hour cap
        // keeps the tens digit below 10.
        digitResIds = new int[]{
                BatteryStatusActivity.digitResIds[firstHourDigit],
                BatteryStatusActivity.digitResIds[secondHourDigit],
                BatteryStatusActivity.digitResIds[firstMinuteDigit],
                BatteryStatusActivity.digitResIds[secondMinuteDigit]};

        ((TextView) findViewById(R.id.shared_title_txt))
                .setText(R.string.shared_setting);


        // Mode position defaults to 2 when none is selected.
        int customModePosition = settingsStore
                .getCustomUserModeSelectedIndex(2);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // These defaults apply only when the mode has no stored value.
        int auto = settingsStore.getScreenBrightnessMode(customModePosition, 1);
        int brightness = settingsStore.getScreenBrightness(customModePosition, 77);

        int timeoutSetting = settingsStore.getScreenOffTimeout(customModePosition, 30000);

        boolean bluetoothEnabled = settingsStore
                .getBluetoothSetting(customModePosition);

        // Wi-Fi goes into the code as the stored int, not as a boolean.
        int wifiState = settingsStore.getWifiSetting(customModePosition, 1);
        boolean automaticSyncEnabled = settingsStore.getMasterSyncAutoMatically(customModePosition);

        boolean vibratorEnabled = settingsStore.isVibrateMode(customModePosition);

        boolean feedbackEnabled = settingsStore.isFeedback(customModePosition);

        // Mobile data falls back to whether it is on right now.
        boolean gprsEnable = settingsStore.getMobileData(customModePosition,
                DeviceUtils.isMobileDataEnabled(connectivityManager));


        // Field order is fixed: prefix, auto, brightness, timeout, mobile, Wi-Fi, Bluetooth, sync,
        // vibrate, feedback, and booleans print as true/false. For example:
        // "drarivik,0,128,60000,true,0,false,true,true,false".
        String qrCode = "drarivik," + auto + "," + brightness
                        + "," + timeoutSetting + "," + gprsEnable
                        + "," + wifiState + "," + bluetoothEnabled
                        +"," + automaticSyncEnabled + "," + vibratorEnabled + "," + feedbackEnabled;

        // 生产二维码
        if (qrCode != null) {
            // 调用后台

            Intent useless = getIntent();
            // If the task constructor rejects its input, the exception is dropped and qrCodeTask
            // stays null, so no code is generated.
            try {
                qrCodeTask = new QrCodeShareTask(this, useless, qrCode);
                qrCodeTask.setHandler(handler);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

            // Failure dialog: its message is net_bad filled with the app's version name.
            case msgPending:
                MyAlertDialog.Builder build = new MyAlertDialog.Builder(this);
                build.setTitle(R.string.generate_info_failure);
                build.setMessage(this.getString(R.string.net_bad,
                        SystemInfo.getVersionName(GenerateQRcodeActivity.this)));
                build.setPositiveButton(R.string.btn_ok,
                        new QRcodeDialogListener(this));
                dialog = build.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
