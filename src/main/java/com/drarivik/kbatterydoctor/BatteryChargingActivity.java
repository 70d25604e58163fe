/*
 * Drives the charging screen: three stage bulbs (fast, cycle, trickle) with progress bars, a
 * battery animation, a pager of tips and a once-a-day score. Outside callers pass a stage code to
 * the static updateChargeState and then call updateChargingTip, which reads the stored chargeState
 * to choose its text. chargeState remembers the last stage applied, so repeated calls for the same
 * stage only refresh progress and don't restart animations. onResume registers the charge receiver
 * and loads the stored battery level, and onPause unregisters it; onCreate must run first because
 * it binds every view and the settings store these calls use.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecordDao;
import com.drarivik.kbatterydoctor.ui.BatteryAnimation;
import com.drarivik.kbatterydoctor.util.DateUtils;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery charging activity, which display the detail about this charging.
 */
public class BatteryChargingActivity extends Activity {
	private TextView gotoBatteryInfo;
	private TextView gotoBatterySetting;
	PreferenceStore settings;
	TextView chargingTip;
	BatteryAnimation batteryAnimation;
	AnimationDrawable fastChargeAnimation;
	AnimationDrawable cycleChargeAnimation;
	AnimationDrawable trickleChargeAnimation;
	ImageView fastChargeBulb;
	TextView fastCharge;
	ProgressBar fastBulbProgress;
	ImageView cycleChargeBulb;
	TextView cycleCharge;
	ProgressBar cycleBulbProgress;
	ImageView trickleChargeBulb;
	TextView trickleCharge;
	ProgressBar trickleBulbProgress;
	/**
	 * Percent level loaded in onResume from settings with 100 as fallback; stage 2 progress and
	 * every time estimate derive from it.
	 */
	int batteryLevel;
	/**
	 * Treated as minutes by the trickle stage's progress and tip; resetBulbs puts it back to 0.
	 */
	long chargeStartTime;
	/**
	 * Starts at 0, which matches no stage, so the first updateChargeState call for any stage runs
	 * that stage's full setup.
	 */
	int chargeState = 0;
	/**
	 * Constructed with this and tied to the lifecycle: registered in onResume and unregistered in
	 * onPause, both with the application context.
	 */
	private BatteryChargingReceiver chargeStateReceiver = new BatteryChargingReceiver(
			this);

	private View fastChargeTips = null;
	private View cycleChargeTips = null;
	private View trickleChargeTips = null;
	ViewPager viewPager;
	private ViewListPagerAdapter pagerAdapter;
	private LayoutInflater layoutInflater;
	/**
	 * Holds the three tip pages in the order fast, cycle, trickle, so stages 1, 2 and 3 select
	 * pages 0, 1 and 2.
	 */
	private List tipViews;
	ImageView imgForward = null;
	ImageView imgNext = null;
	View pagerLinear;
	LinearLayout scoreLinear;
	LinearLayout gotoMaintance;
	private TextView gotoMaintanceLast;
	private TextView gotoMaintanceOne;

	TextView scoreTitleBottom;
	TextView scoreTipBottom;
	TextView scoreTip;
	TextView scoreText;
	RatingBar scoreRatingBar;
	LinearLayout bulbStatusLinear;
	LinearLayout scoreStar;

	// Estimated minutes of a full charge, used for the remaining time tip
	int chargeMinutes = 130;

	/**
	 * Returns all three bulbs to the idle grey drawable with progress hidden and stops the battery
	 * animation; setting chargeState to 10 records the idle stage.
	 */
	final void resetBulbs() {
		// Animation running
		boolean shouldRunAnimation = false;
		batteryAnimation.setCharging(shouldRunAnimation);

		// For Fast Charge
		if (fastChargeAnimation != null && fastChargeAnimation.isRunning())
			fastChargeAnimation.stop();
		fastChargeBulb.setBackgroundResource(R.drawable.bulb_11);
		fastCharge.setTextColor(this.getResources()
				.getColor(R.color.grey));
		fastBulbProgress.setVisibility(View.GONE);

		// For Cycle Charge
		if (cycleChargeAnimation != null && cycleChargeAnimation.isRunning())
			cycleChargeAnimation.stop();
		cycleChargeBulb.setBackgroundResource(R.drawable.bulb_11);
		cycleCharge.setTextColor(this.getResources()
				.getColor(R.color.grey));
		cycleBulbProgress.setVisibility(View.GONE);

		// For Trickle Charge
		if (trickleChargeAnimation != null && trickleChargeAnimation.isRunning())
			trickleChargeAnimation.stop();
		trickleChargeBulb.setBackgroundResource(R.drawable.bulb_11);
		trickleCharge.setTextColor(this.getResources()
				.getColor(R.color.grey));
		trickleBulbProgress.setVisibility(View.GONE);

		chargeStartTime = 0L;
		chargeState = 10;
	}

	/**
	 * Draws the fast stage as finished, with a static lit bulb and a fixed bar, for stages 2, 3
	 * and 6.
	 */
	final void showFastChargeActive() {
		if (fastChargeAnimation != null && fastChargeAnimation.isRunning())
			fastChargeAnimation.stop();
		fastChargeBulb.setBackgroundResource(R.drawable.bulb_01);
		fastCharge.setTextColor(this.getResources()
				.getColor(R.color.orange));
		fastBulbProgress.setVisibility(View.VISIBLE);
		// 80 matches the offset stage 2 subtracts from batteryLevel, so the cycle bar continues
		// where this one stops.
		fastBulbProgress.setProgress(80);//0---100
	}

	/**
	 * Draws the cycle stage as finished for stages 3 and 6; 20 is the value batteryLevel - 80
	 * reaches at a level of 100.
	 */
	final void showCycleChargeActive() {
		if (cycleChargeAnimation != null && cycleChargeAnimation.isRunning())
			cycleChargeAnimation.stop();
		cycleChargeBulb.setBackgroundResource(R.drawable.bulb_01);
		cycleCharge.setTextColor(this.getResources()
				.getColor(R.color.orange));
		cycleBulbProgress.setVisibility(View.VISIBLE);
		cycleBulbProgress.setProgress(20);
	}

	/**
	 * Switches the bulbs to the given charge state: 1 fast, 2 cycle,
	 * 3 trickle, 6 charged, 10 not charging.
	 */
	static void updateChargeState(BatteryChargingActivity activity, int state) {
		// Each stage case refreshes its bar on every call but swaps drawables, starts the frame
		// animation and moves the pager only when chargeState differs, so repeated broadcasts for
		// one stage leave a running animation alone.
		switch (state) {
		case 1:
			activity.fastBulbProgress.setProgress(activity.batteryLevel);
			if (activity.chargeState != 1) {
				activity.batteryAnimation.setCharging(true);
				activity.fastBulbProgress.setVisibility(View.VISIBLE);
				// The cast on the next line relies on this resource inflating to an
				// AnimationDrawable; start must follow because each setBackgroundResource installs
				// a new drawable.
				activity.fastChargeBulb.setBackgroundResource(R.anim.bulb_changing_animation);
				activity.fastChargeAnimation = (AnimationDrawable) activity.fastChargeBulb.getBackground();
				activity.fastChargeAnimation.start();
				activity.fastCharge.setTextColor(activity.getResources()
						.getColor(R.color.orange));
				if (activity.cycleChargeAnimation != null && activity.cycleChargeAnimation.isRunning())
					activity.cycleChargeAnimation.stop();
				activity.cycleChargeBulb.setBackgroundResource(R.drawable.bulb_11);
				activity.cycleCharge.setTextColor(activity.getResources()
						.getColor(R.color.grey));
				// Later stages are shown greyed with empty bars rather than hidden as in
				// resetBulbs.
				activity.cycleBulbProgress.setVisibility(View.VISIBLE);
				activity.cycleBulbProgress.setProgress(0);
				if (activity.trickleChargeAnimation != null && activity.trickleChargeAnimation.isRunning())
					activity.trickleChargeAnimation.stop();
				activity.trickleChargeBulb.setBackgroundResource(R.drawable.bulb_11);
				activity.trickleCharge.setTextColor(activity.getResources()
						.getColor(R.color.grey));
				activity.trickleBulbProgress.setVisibility(View.VISIBLE);
				activity.trickleBulbProgress.setProgress(0);
				activity.chargeState = 1;
				activity.viewPager.setCurrentItem(0);
			}
			break;
		case 2:
			// A level of 92 shows 12 on the cycle bar.
			activity.cycleBulbProgress.setProgress(activity.batteryLevel - 80);
			if (activity.chargeState != 2) {
				activity.batteryAnimation.setCharging(true);
				activity.cycleBulbProgress.setVisibility(View.VISIBLE);
				activity.showFastChargeActive();
				activity.cycleChargeBulb.setBackgroundResource(R.anim.bulb_changing_animation);
				activity.cycleChargeAnimation = (AnimationDrawable) activity.cycleChargeBulb.getBackground();
				activity.cycleChargeAnimation.start();
				activity.cycleCharge.setTextColor(activity.getResources()
						.getColor(R.color.orange));
				if (activity.trickleChargeAnimation != null && activity.trickleChargeAnimation.isRunning())
					activity.trickleChargeAnimation.stop();
				activity.trickleChargeBulb.setBackgroundResource(R.drawable.bulb_11);
				activity.trickleCharge.setTextColor(activity.getResources()
						.getColor(R.color.grey));
				activity.trickleBulbProgress.setVisibility(View.VISIBLE);
				activity.trickleBulbProgress.setProgress(0);
				activity.chargeState = 2;
				activity.viewPager.setCurrentItem(1);
			}
			break;
		case 3:
			// The cast binds before %, so a chargeStartTime of 125 gives 125 % 60 = 5.
			activity.trickleBulbProgress.setProgress((int) activity.chargeStartTime % 60);
			if (activity.chargeState != 3) {
				activity.batteryAnimation.setCharging(true);
				activity.trickleBulbProgress.setVisibility(View.VISIBLE);
				activity.showFastChargeActive();
				activity.showCycleChargeActive();
				activity.trickleChargeBulb.setBackgroundResource(R.anim.bulb_changing_animation);
				activity.trickleChargeAnimation = (AnimationDrawable) activity.trickleChargeBulb.getBackground();
				activity.trickleChargeAnimation.start();
				activity.trickleCharge.setTextColor(activity.getResources()
						.getColor(R.color.orange));
				activity.chargeState = 3;
				activity.viewPager.setCurrentItem(2);
			}
			break;
		case 6:
			if (activity.chargeState != 6) {
				activity.batteryAnimation.setCharging(false);
				activity.showFastChargeActive();
				activity.showCycleChargeActive();
				if (activity.trickleChargeAnimation != null && activity.trickleChargeAnimation.isRunning())
					activity.trickleChargeAnimation.stop();
				activity.trickleChargeBulb.setBackgroundResource(R.drawable.bulb_01);
				activity.trickleCharge.setTextColor(activity.getResources()
						.getColor(R.color.orange));
				activity.trickleBulbProgress.setVisibility(View.VISIBLE);
				activity.trickleBulbProgress.setProgress(25);
				// The completion time is stored only on entering stage 6, not on repeated stage 6
				// calls.
				activity.settings.setCompleteCircleChargingInterval(System.currentTimeMillis());
				activity.chargeState = 6;
				activity.viewPager.setCurrentItem(0);
			}
			break;
		case 10:
			// Stage 10 resets unconditionally, even when chargeState is already 10.
			activity.resetBulbs();
			break;
		// Unknown codes change nothing, including chargeState.
		default:
			break;
		}
	}

	/**
	 * Returns the whole days since the end time of the last stored charge record; a new DAO is
	 * built on each call.
	 */
	final int getChargeCount() {
		ChargeRecordDao dao = new ChargeRecordDao(getApplicationContext());
		return (int) DateUtils.daysSince(dao.queryLastEndTime());
	}

	/**
	 * Shows the tip with the estimated remaining charge time for the current
	 * charge state.
	 */
	static void updateChargingTip(BatteryChargingActivity activity) {
		// Stays as the text, with no time appended, when chargeState matches no case, such as the
		// 0 left by an earlier stage 10 call.
		String string = activity.getString(R.string.tip_waitcharge);
		switch (activity.chargeState) {
		case 1: {
			// The remaining share of chargeMinutes plus a fixed 25 minutes; at level 60, 0.4 * 130
			// + 25 = 77, shown as 1 hour 17 minutes.
			float minutes = (100 - activity.batteryLevel) / 100.0F * activity.chargeMinutes + 25.0F;
			string = activity.getString(R.string.tip_charging)
					+ (int) (minutes / 60.0F) + activity.getString(R.string.hour)
					+ (int) (minutes % 60.0F) + activity.getString(R.string.minute);
			break;
		}
		case 2: {
			float minutes = (100 - activity.batteryLevel) / 100.0F * activity.chargeMinutes + 25.0F;
			string = activity.getString(R.string.tip_charging)
					+ (int) (minutes / 60.0F) + activity.getString(R.string.hour)
					+ (int) (minutes % 60.0F) + activity.getString(R.string.minute);
			break;
		}
		case 3: {
			// Counts down from 25 minutes; a chargeStartTime of 10 gives 15, shown as 0 hours 15
			// minutes.
			float minutes = 25L - activity.chargeStartTime;
			string = activity.getString(R.string.tip_charging)
					+ (int) (minutes / 60.0F) + activity.getString(R.string.hour)
					+ (int) (minutes % 60.0F) + activity.getString(R.string.minute);
			break;
		}
		case 6:
			string = activity.getString(R.string.tip_charged);
			break;
		case 10:
			// A full battery shows the no-charge tip instead of an estimate.
			if (activity.batteryLevel == 100) {
				string = activity.getString(R.string.tip_nocharge);
			} else {
				float minutes = (100 - activity.batteryLevel) / 100.0F * activity.chargeMinutes + 25.0F;
				string = activity.getString(R.string.tip_waitcharge)
						+ (int) (minutes / 60.0F) + activity.getString(R.string.hour)
						+ (int) (minutes % 60.0F) + activity.getString(R.string.minute);
			}
			// After this, a second tip call with no state update in between falls to the default
			// and shows tip_waitcharge without a time.
			activity.chargeState = 0;
			break;
		default:
			break;
		}
		activity.chargingTip.setText(string);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_charging);

		imgForward = (ImageView) findViewById(R.id.img_forward);
		imgNext = (ImageView) findViewById(R.id.img_next);
		pagerLinear = findViewById(R.id.pagerLinear);

		viewPager = (ViewPager) findViewById(R.id.viewpagerLayoutTwo);

		// The three inflated pages go in a fixed order that the stage-to-page mapping in
		// updateChargeState depends on.
		tipViews = new ArrayList<View>();
		layoutInflater = this.getLayoutInflater();
		fastChargeTips = layoutInflater.inflate(R.layout.activity_fast_charge_tips,
				null);
		cycleChargeTips = layoutInflater.inflate(R.layout.activity_cycle_charge_tips,
				null);
		trickleChargeTips = layoutInflater.inflate(R.layout.activity_trickle_charge_tips,
				null);
		tipViews.add(fastChargeTips);
		tipViews.add(cycleChargeTips);
		tipViews.add(trickleChargeTips);

		pagerAdapter = new ViewListPagerAdapter(tipViews);
		viewPager.setCurrentItem(0);
		viewPager.setAdapter(pagerAdapter);
		// The listener receives this activity.
		viewPager.setOnPageChangeListener(new BatteryChargingPageListener(this));

		// Set the page title for battery manager
		((TextView) findViewById(R.id.custom_title_txt))
				.setText(R.string.battery_charging);

		DeviceUtils.disableStayOnWhilePluggedIn(getContentResolver());
		// Must be assigned before onResume reads the battery level and before stage 6 stores its
		// completion time.
		settings = PreferenceStore.getInstance(this
				.getApplicationContext());

		// Get the widgets from XML
		chargingTip = (TextView) findViewById(R.id.battery_charging_tip);
		batteryAnimation = (BatteryAnimation) findViewById(R.id.battery_animation_horizontal);

		// Read battery records
		gotoBatteryInfo = (TextView) findViewById(R.id.goto_battery_info);
		gotoBatteryInfo.setBackgroundResource(R.drawable.btn_title_record_selector);
		gotoBatteryInfo.setOnClickListener(navListener);

		// Settings button, kept hidden
		gotoBatterySetting = (TextView) findViewById(R.id.goto_battery_setting);
		gotoBatterySetting.setOnClickListener(navListener);
		// Hidden, though its click listener stays attached.
		gotoBatterySetting.setVisibility(View.GONE);

		fastChargeBulb = (ImageView) findViewById(R.id.fast_charge_bulb_animation);
		fastCharge = (TextView) findViewById(R.id.fast_charge);
		fastBulbProgress = (ProgressBar) findViewById(R.id.fast_bulb_progress);
		cycleChargeBulb = (ImageView) findViewById(R.id.cycle_charge_bulb_animation);
		cycleCharge = (TextView) findViewById(R.id.cycle_charge);
		cycleBulbProgress = (ProgressBar) findViewById(R.id.cycle_bulb_progress);
		trickleChargeBulb = (ImageView) findViewById(R.id.trickle_charge_bulb_animation);
		trickleCharge = (TextView) findViewById(R.id.trickle_charge);
		trickleBulbProgress = (ProgressBar) findViewById(R.id.trickle_bulb_progress);

		scoreTitleBottom = (TextView) findViewById(R.id.score_title_btm);
		scoreTipBottom = (TextView) findViewById(R.id.score_tip_bottom);

		scoreTip = (TextView) findViewById(R.id.score_tip);
		scoreText = (TextView) findViewById(R.id.score_text);
		scoreRatingBar = (RatingBar) findViewById(R.id.score_ratingbar);
		scoreRatingBar.setNumStars(5);
		bulbStatusLinear = (LinearLayout) findViewById(R.id.bulb_status_linear);
		scoreStar = (LinearLayout) findViewById(R.id.score_star);
		scoreLinear = (LinearLayout) findViewById(R.id.score_linear);
		gotoMaintance = (LinearLayout) findViewById(R.id.goto_maintance);
		gotoMaintanceLast = (TextView) findViewById(R.id.goto_maintance_last);
		gotoMaintanceOne = (TextView) findViewById(R.id.goto_maintance_one);
		gotoMaintanceLast.setOnClickListener(navListener);
		gotoMaintanceOne.setOnClickListener(navListener);

		// Recompute the score at most once a day
		String now = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
		long intervalDays = DateUtils.daysSince(settings.getScoreDate(now));
		if (intervalDays >= 1) {
			// This count is the number of days since the last charge record ended; any positive
			// value sets score tip 4.
			int chargeNums = getChargeCount();
			if (chargeNums > 0) {
				settings.setScoreTip(4);
			}

			// Each day costs 0.3 stars: 3 days give 5 - 0.9 = 4.1, and from 17 days the raw value
			// drops below 0 and is clamped to 0.
			float scorevalue = 5 - chargeNums * 0.3f;
			if (scorevalue <= 0)
				scorevalue = 0;
			settings.setScore(scorevalue);
			settings.setScoreDate(now);
		}
	}

	@Override
	protected void onDestroy() {
		// The battery animation is released before the activity's own teardown.
		batteryAnimation.onDestroy();
		super.onDestroy();
	}

	/**
	 * Swallows the back key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false without calling super on back key-up skips the default back handling, so
		// this key doesn't close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		// Unregister the charge state receiver
		chargeStateReceiver.unregister(this.getApplicationContext());
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Register the charge state receiver
		chargeStateReceiver.register(this.getApplicationContext());

		// Set the initial param
		batteryLevel = settings.getBatteryLevel(100);
		// The animation is filled to the stored level each time the screen comes back.
		batteryAnimation.setVolume(batteryLevel);
	}

	/**
	 * Field initializers run before onCreate, so this listener already exists when onCreate
	 * attaches it to the buttons.
	 */
	private android.view.View.OnClickListener navListener = new BatteryChargingNavListener(
			this);
}
