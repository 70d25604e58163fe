/*
 * Shows a full-screen, dimmed charging clock with date, weekday, time and remaining charge time,
 * and an image that slides horizontally in an endless loop. refreshDisplay formats the current
 * Calendar values together with the chargingStatus and remainingMinutes fields, which this class
 * reads but never writes. RefreshHandler first runs TimeTicker one second after onCreate.
 * onDestroy disables stay-on-while-plugged-in, unregisters the battery receiver and removes any
 * pending tick.
 */
package com.drarivik.kbatterydoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.Calendar;

public class ScreenSaverActivity extends Activity {

	private TextView unlockText;
	private TextView dateText;
	private TextView hoursText;
	private TextView minutesText;
	private ImageView heartbitImage;
	private TextView weekText;
	TextView levelText;
	int chargingStatus;
	float remainingMinutes;
	private TextView chargingDoneText;
	PreferenceStore settings;
	private TranslateAnimation heartbeatAnimation;

	private OnClickListener unlockListener = new ScreenSaverClickListener(this);
	private BatteryReceiver batteryReceiver = new BatteryReceiver(this);

	/**
	 * 界面逻辑
	 * 
	 */
	@SuppressLint("DefaultLocale")
	final void refreshDisplay() {
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DAY_OF_MONTH);

		// Calendar numbers the days from 1 (Sunday) to 7 (Saturday); any value not matched earlier
		// falls through to Saturday.
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		weekText.setText((dayOfWeek == 1) ? getString(R.string.Sunday) : (dayOfWeek == 2) ? getString(R.string.Monday)
				: (dayOfWeek == 3) ? getString(R.string.Tuesday) : (dayOfWeek == 4) ? getString(R.string.Wednesday)
						: (dayOfWeek == 5) ? getString(R.string.Thurday) : (dayOfWeek == 6) ? getString(R.string.Friday)
								: getString(R.string.Saturday));

		// Calendar.MONTH counts from zero, hence the +1 above. For example, March 5 gives "3月5日".
		dateText.setText(month + "月" + date + "日");

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// 时
		if (hour < 10) {
			hoursText.setText("0" + hour + ":");
		} else {
			hoursText.setText(hour + ":");
		}

		// 分
		if (minute < 10) {
			minutesText.setText("0" + minute);
		} else {
			minutesText.setText("" + minute);
		}

		// 剩余时间
		int hour2 = (int) remainingMinutes / (60);
		int min2 = (int) remainingMinutes % (60);

		String hours = (hour2 < 10) ? ("0" + hour2) : String.valueOf(hour2);
		String minutes = (min2 < 10) ? (hours + ":" + "0" + min2) : (hours + ":" + min2);

		chargingDoneText.setText(getString(R.string.charging_remain, minutes));

		// When chargingStatus is 6, the remaining-time text is replaced by charging_title, the
		// animation stops and its image is hidden, and brightness goes from the 28 set in onCreate
		// to 100.
		if (chargingStatus == 6) {
			chargingDoneText.setText(R.string.charging_title);
			heartbitImage.clearAnimation();
			heartbitImage.setVisibility(View.GONE);
			DeviceUtils.setActivityBrightness(this, 100);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_screen_saver);

		DeviceUtils.setActivityBrightness(this, 28);

		unlockText = (TextView) findViewById(R.id.unclock);
		unlockText.setOnClickListener(unlockListener);

		dateText = (TextView) findViewById(R.id.date);
		hoursText = (TextView) findViewById(R.id.hours);
		minutesText = (TextView) findViewById(R.id.minutes);
		weekText = (TextView) findViewById(R.id.week);
		levelText = (TextView) findViewById(R.id.level);
		heartbitImage = (ImageView) findViewById(R.id.heartbit);
		chargingDoneText = (TextView) findViewById(R.id.charging_done);
		// Layout has not run yet in onCreate, so getHeight returns 0 and the animation only moves
		// along x, from -50 to 460 pixels.
		heartbeatAnimation = new TranslateAnimation(-50, 460, heartbitImage.getHeight(), heartbitImage.getHeight());
		heartbeatAnimation.setDuration(2300);
		heartbeatAnimation.setRepeatCount(Animation.INFINITE);
		heartbeatAnimation.setRepeatMode(Animation.RESTART);
		heartbitImage.startAnimation(heartbeatAnimation);

		// 界面，心跳
		refreshDisplay();

		// handler and timeTicker are field initializers, so they already exist here even though
		// they appear after this method.
		handler.postDelayed(timeTicker, 1000);

		settings = PreferenceStore.getInstance(getApplicationContext());

		// Registered last: the sticky battery broadcast may arrive at once and reads the views and
		// settings.
		batteryReceiver.register(getApplicationContext());

	}

	Handler handler = new RefreshHandler(this);
	Runnable timeTicker = new TimeTicker(this);

	@Override
	protected void onDestroy() {
		DeviceUtils.disableStayOnWhilePluggedIn(getContentResolver());
		// Clearing the field after unregistering makes a second pass through this method skip the
		// unregister call.
		if (batteryReceiver != null) {
			batteryReceiver.unregister(getApplicationContext());
			batteryReceiver = null;
		}

		// Removing the pending tick keeps it from running after the activity is destroyed.
		handler.removeCallbacks(timeTicker);
		super.onDestroy();
	}
}
