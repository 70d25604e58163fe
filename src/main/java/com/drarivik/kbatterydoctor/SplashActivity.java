/*
 * Splash screen that, on each start, stores screen density and size in PreferenceStore and then
 * chooses a path from the stored running status. A "trial_valid" status starts
 * KBatteryDoctorService and a delayed job handled by SplashStartHandler. So does a "retail_valid"
 * status whose saved serial activates through LicenseManager with a result of 1. Any other case,
 * including a null status, runs a delayed job handled by SplashLicHandler. Both paths report the
 * same click event.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.drarivik.kbatterydoctor.service.KBatteryDoctorService;
import com.drarivik.kbatterydoctor.util.BackgroundWorker;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.LicenseManager;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

public class SplashActivity extends Activity
{
    /** Set in onDestroy, so the timed job of a splash destroyed and created again does nothing. */
    boolean destroyed;

    private void startServiceAndEnter()
    {
        final Intent intent = new Intent(this, KBatteryDoctorService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);

        // A failed database copy is swallowed, so entering the app still goes ahead.
        try
        {
            DeviceUtils.copyAntivirusDb(getApplicationContext());
        }
        catch (Exception e)
        {
        }

        BackgroundWorker job = new BackgroundWorker(
                BackgroundWorker.createTimedJob(1000 * 1),
                new SplashStartHandler(this));
        job.start();

        DeviceUtils.reportClick(this, "CLICK_START");
    }

    private void enterMainDelayed()
    {
        // The two paths use the same delay value and differ only in the handler passed here and in
        // whether the service was started first.
        BackgroundWorker job = new BackgroundWorker(
                BackgroundWorker.createTimedJob(1000 * 1),
                new SplashLicHandler(this));
        job.start();

        DeviceUtils.reportClick(this, "CLICK_START");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView adds content, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_start);

    }

    @Override
    protected void onDestroy()
    {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        // Runs on every start, not only on creation, so the status check and the delayed job
        // repeat whenever the splash comes back to the foreground.
        super.onStart();
        PreferenceStore pref = PreferenceStore.getInstance(getApplicationContext());
        pref.getFirstRunDate();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        pref.setScreenDensity(dm.density);
        pref.setScreenWidth(dm.widthPixels);
        pref.setScreenHeight(dm.heightPixels);

        final String status = pref.getRunningStatus();

        if (TextUtils.equals(status, "trial_valid"))
        {
            startServiceAndEnter();
        }
        else if (TextUtils.equals(status, "retail_valid"))
        {
            final String verSn = pref.getVerSn();
            // An empty serial skips the activation call. The serial is written back only after
            // activate returns 1.
            if (!TextUtils.isEmpty(verSn)
                    && LicenseManager.getInstance(getApplicationContext())
                            .activate(verSn) == 1)
            {
                pref.setVerSn(verSn);
                startServiceAndEnter();
            }
            else
            {
                enterMainDelayed();
            }
        }
        else
        {
            enterMainDelayed();
        }

    }
}
