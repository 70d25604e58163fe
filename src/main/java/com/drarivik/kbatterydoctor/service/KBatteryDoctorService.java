/*
 * Runs as a long-lived started service that sets up the app's background monitoring and scheduled
 * work when it is created. onCreate does the following: it registers seven receivers on the
 * application context; it schedules four repeating broadcast alarms (an optional daily
 * auto-update, a trial check, a five-day interval and an hourly autostart); it subscribes a
 * listener to call-state and signal-strength changes; it hands sleep-mode scheduling to
 * DeviceUtils; and it tries to enter the foreground. The fields keep the receiver and listener
 * instances so onDestroy can detach exactly the same objects and then null them out.
 */
package com.drarivik.kbatterydoctor.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.drarivik.kbatterydoctor.util.CrashReporter;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor.receiver.AlarmReceiver;
import com.drarivik.kbatterydoctor.receiver.AppUninstallReceiver;
import com.drarivik.kbatterydoctor.receiver.BatteryStatusReceiver;
import com.drarivik.kbatterydoctor.receiver.BluetoothMonitorReceiver;
import com.drarivik.kbatterydoctor.receiver.ChargeRecordReceiver;
import com.drarivik.kbatterydoctor.receiver.PhoneSignalListener;
import com.drarivik.kbatterydoctor.receiver.PhoneSignalMonitorReceiver;
import com.drarivik.kbatterydoctor.receiver.SwitchScreenTimeoutReceiver;
import com.drarivik.kbatterydoctor.receiver.WifiMonitorReceiver;
import com.drarivik.kbatterydoctor_jp.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public final class KBatteryDoctorService extends Service {
    
    /**
     * Each field holds the instance registered in onCreate; onDestroy needs that same object to
     * unregister it, and sets the field back to null afterwards.
     */
    private BatteryStatusReceiver batteryStatusReceiver;
    private SwitchScreenTimeoutReceiver switchScreenTimeoutReceiver;
    private BluetoothMonitorReceiver bluetoothMonitorReceiver;
    private WifiMonitorReceiver wifiMonitorReceiver;
    private PhoneSignalMonitorReceiver phoneSignalMonitorReceiver;
    private ChargeRecordReceiver chargeRecordReceiver;
    private AppUninstallReceiver appUninstallReceiver;
    private PhoneSignalListener phoneSignalListener;

    /**
     * Returning null means the service cannot be bound; it only runs when started.
     */
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    public final void onCreate() {
        super.onCreate();
        this.batteryStatusReceiver = new BatteryStatusReceiver();
        // This receiver is driven by start/stop rather than register/unregister, which matches the
        // stop call in onDestroy.
        this.batteryStatusReceiver.start(this.getApplicationContext());
        this.switchScreenTimeoutReceiver = new SwitchScreenTimeoutReceiver();
        this.switchScreenTimeoutReceiver.register(this.getApplicationContext());
        this.bluetoothMonitorReceiver = new BluetoothMonitorReceiver();
        this.bluetoothMonitorReceiver.register(this.getApplicationContext());
        this.wifiMonitorReceiver = new WifiMonitorReceiver();
        this.wifiMonitorReceiver.register(this.getApplicationContext());
        this.phoneSignalMonitorReceiver = new PhoneSignalMonitorReceiver();
        this.phoneSignalMonitorReceiver.register(this.getApplicationContext());
        this.chargeRecordReceiver = new ChargeRecordReceiver();
        this.chargeRecordReceiver.register(this.getApplicationContext());
        this.appUninstallReceiver = new AppUninstallReceiver();
        this.appUninstallReceiver.register(this.getApplicationContext());

        // RTC does not wake the device, so neither does this daily alarm. It first fires one
        // day after it is set.
        if (PreferenceStore.getInstance(this.getApplicationContext()).isAutoUpdate()) {
            // The string "alarm" is the value of Context.ALARM_SERVICE, the same service fetched
            // by constant further down.
            final AlarmManager alarmManager = (AlarmManager) super.getSystemService("alarm");
            final Intent updateIntent = new Intent("com.drarivik.kbatterydoctor.receiver.ACTION_AUTO_UPDATE");
            // The actions differ, so each request-code-0 broadcast here is a distinct
            // PendingIntent. It is set only while none is pending, so re-creating the service
            // neither stacks alarms nor pushes the next run a day further out.
            if (PendingIntent.getBroadcast(this, 0, updateIntent, PendingIntent.FLAG_NO_CREATE) == null) {
                PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(this, 0, updateIntent, 0);
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingUpdateIntent);
            }
        }
        // Crash reporting is initialised with the application context before any stored reports
        // are uploaded.
        CrashReporter.getInstance().init(this.getApplicationContext());
        CrashReporter.uploadPendingCrashes(this.getApplicationContext());
        
        // verify trial
        AlarmManager trialAlarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        Intent trialIntent = new Intent("com.drarivik.kbatterydoctor.receiver.ACTION_VERIFY_TRIAL");
        // This alarm has no FLAG_NO_CREATE guard, and setRepeating replaces an alarm already set
        // for an equal PendingIntent. So every onCreate moves the first trial check to five
        // minutes (300,000 ms) from now, then it repeats daily (86,400,000 ms). RTC_WAKEUP wakes
        // the device for it.
        PendingIntent pendingTrialIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, trialIntent, 0);
        trialAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000L, 86400000L, pendingTrialIntent);
        
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        Intent circleIntent = new Intent("com.drarivik.kbatterydoctor.receiver.ACTION_CIRCLE_INTERVAL");
        // Runs every five days (432,000,000 ms), starting five days from now, and does not wake
        // the device. Set only once: a recreated service keeps the pending alarm's first run.
        if (PendingIntent.getBroadcast(this.getApplicationContext(), 0, circleIntent, PendingIntent.FLAG_NO_CREATE) == null) {
            PendingIntent pendingCircleIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, circleIntent, 0);
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 432000000L, 432000000L, pendingCircleIntent);
        }

        this.phoneSignalListener = new PhoneSignalListener(this);
        TelephonyManager mTM = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        mTM.listen(this.phoneSignalListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        Context cx = this.getApplicationContext();
        // The intent names AlarmReceiver explicitly as well as carrying an action. Like the trial
        // alarm it is set unconditionally, so each onCreate re-anchors it to the next full hour.
        Intent toAlarms = new Intent(cx, AlarmReceiver.class);
        toAlarms.setAction("com.drarivik.kbatterydoctor.ACTION_AUTOSTART_ALARM");
        PendingIntent pIntent = PendingIntent.getBroadcast(cx, 0, toAlarms, 0);
        AlarmManager alarms = (AlarmManager) cx.getSystemService(Context.ALARM_SERVICE);

        // first run at the start of the next full hour, then hourly
        Calendar tzcal = Calendar.getInstance();
        int hour = tzcal.get(Calendar.HOUR_OF_DAY);
        // At 23:xx the next hour is midnight of the following day, and Calendar.add rolls over
        // month and year ends. Example: at 14:10 the first run is 15:00:00 the same day; at 23:40
        // on a month's last day it is 00:00:00 on the first of the next month.
        if (hour == 23) {
            hour = 0;
            tzcal.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            hour ++;
        }
        tzcal.set(Calendar.HOUR_OF_DAY, hour);
        tzcal.set(Calendar.MINUTE, 0);
        tzcal.set(Calendar.SECOND, 0);
        alarms.setRepeating(AlarmManager.RTC, tzcal.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pIntent);

        DeviceUtils.scheduleSleepMode(this);
        // startForeground is looked up reflectively so older platforms without it still work
        Class[] mSetForegroundSignature = {int.class, Notification.class};
        Method mSetForeground = null;
        try {
            // getMethod also finds public inherited methods. If the platform lacks
            // startForeground, the exception leaves the reference null and the service stays in
            // the background.
            mSetForeground = getClass().getMethod("startForeground", mSetForegroundSignature);
        } catch (NoSuchMethodException e) {
        }
        if (mSetForeground != null) {
            // An empty Notification is posted, and the notification id passed is the integer value
            // of the R.string.startForeground resource. Any failure inside the invoked call is
            // swallowed, so onCreate still completes.
            Notification notification = new Notification();
            try {
                mSetForeground.invoke(this, R.string.startForeground, notification);
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }
    
    public final void onDestroy() {
        // Each teardown step is null-checked, so a field that was never set or was already cleared
        // is skipped, and a repeated call does nothing.
        if (this.batteryStatusReceiver != null) {
            this.batteryStatusReceiver.stop(this.getApplicationContext());
            this.batteryStatusReceiver = null;
        }
        if (this.switchScreenTimeoutReceiver != null) {
            this.switchScreenTimeoutReceiver.unregister(this.getApplicationContext());
            this.switchScreenTimeoutReceiver = null;
        }
        if (this.bluetoothMonitorReceiver != null) {
            this.bluetoothMonitorReceiver.unregister(this.getApplicationContext());
            this.bluetoothMonitorReceiver = null;
        }
        if (this.wifiMonitorReceiver != null) {
            this.wifiMonitorReceiver.unregister(this.getApplicationContext());
            this.wifiMonitorReceiver = null;
        }
        if (this.phoneSignalMonitorReceiver != null) {
            this.phoneSignalMonitorReceiver.unregister(this.getApplicationContext());
            this.phoneSignalMonitorReceiver = null;
        }
        if (this.chargeRecordReceiver != null) {
            this.chargeRecordReceiver.unregister(this.getApplicationContext());
            this.chargeRecordReceiver = null;
        }
        if (this.appUninstallReceiver != null) {
            this.appUninstallReceiver.unregister(this.getApplicationContext());
            this.appUninstallReceiver = null;
        }
        if (this.phoneSignalListener != null) {
            ((TelephonyManager) this.getSystemService(TELEPHONY_SERVICE)).listen(this.phoneSignalListener, PhoneStateListener.LISTEN_NONE);
            this.phoneSignalListener = null;
        }
        super.onDestroy();
    }

    /**
     * Start requests carry no work here; everything is set up once in onCreate.
     */
    public final void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
    }
    
}
