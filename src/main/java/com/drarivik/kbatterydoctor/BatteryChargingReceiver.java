/*
 * Listens for the system battery-change broadcast and an app-defined one with the same payload,
 * then writes the results straight into the fields and views of a BatteryChargingActivity. When
 * the device is on battery, it shows the score panel with a rounded-up score, a star rating and
 * tip texts. When plugged in, it shows the pager and bulb status instead. The raw level and status
 * from the intent are passed through the activity's settings before use. register and unregister
 * must be called in pairs on the same Context.
 */
package com.drarivik.kbatterydoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;

import com.drarivik.kbatterydoctor_jp.R;

final class BatteryChargingReceiver extends BroadcastReceiver {
	
	final BatteryChargingActivity activity;
	
	BatteryChargingReceiver(BatteryChargingActivity target) {
		activity = target;
	}
	
	final void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BATTERY_CHANGED");
		filter.addAction("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED");
		context.registerReceiver(this, filter);
	}
	
	final void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public final void onReceive(Context mContext, Intent intent) {
		String action = intent.getAction();
		if (action.equals("android.intent.action.BATTERY_CHANGED")
				|| action.equals("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED")) {
			// The extra is -1 when absent. settings.getBatteryLevel then decides the value that is
			// actually kept.
			activity.batteryLevel = intent.getIntExtra("level", -1);
			activity.batteryLevel = activity.settings.getBatteryLevel(activity.batteryLevel);
			// A plugged value of 0 means on battery. A missing extra gives -1, which falls into
			// the plugged branch below and shows the pager.
			int state = intent.getIntExtra("plugged", -1);
			if (state == 0) {
				activity.pagerLinear.setVisibility(View.GONE);
				activity.bulbStatusLinear.setVisibility(View.GONE);
				// ceil rounds the score up. For example, 4.2 becomes 5 and takes the score == 5
				// branch; 3.0 stays 3 and goes to the tip switch.
				int score = (int) Math.ceil(activity.settings.getScore());
				activity.scoreText.setText(String.valueOf(score));
				if (score == 5) {
					activity.scoreTip.setText(R.string.score_good);
					activity.scoreTipBottom.setText(R.string.score_normal);
					activity.scoreTitleBottom.setText(R.string.score_title_bottm_norm);
				} else {
					// The tip code chooses the three texts. A code outside 0 to 4 leaves whatever
					// texts the views already held.
					switch (activity.settings.getScoreTip()) {
					case 0:
						activity.scoreTip.setText(R.string.score_good);
						activity.scoreTipBottom.setText(R.string.score_normal);
						activity.scoreTitleBottom.setText(R.string.score_title_bottm_norm);
						break;
					case 1:
						activity.scoreTip.setText(R.string.score_over);
						activity.scoreTipBottom.setText(R.string.score_normal);
						activity.scoreTitleBottom.setText(R.string.score_title_bottm_norm);
						break;
					case 2:
						activity.scoreTip.setText(R.string.score_notice_full);
						activity.scoreTipBottom.setText(R.string.score_bottom_full);
						activity.scoreTitleBottom.setText(R.string.score_title_bottm_full);
						break;
					case 3:
						activity.scoreTip.setText(R.string.score_full_more);
						activity.scoreTipBottom.setText(R.string.score_normal);
						activity.scoreTitleBottom.setText(R.string.score_title_bottm_norm);
						break;
					case 4:
						// The charge count is formatted into the tip string as its argument.
						int days = activity.getChargeCount();
						activity.scoreTip.setText(activity.getString(R.string.score_notice_mdays, days));
						activity.scoreTipBottom.setText(R.string.score_normal);
						activity.scoreTitleBottom.setText(R.string.score_title_bottm_norm);
						break;
					}
				}
				activity.scoreRatingBar.setRating(score);
				activity.scoreStar.setVisibility(View.VISIBLE);
				activity.scoreLinear.setVisibility(View.VISIBLE);
				activity.gotoMaintance.setVisibility(View.GONE);
			} else {
				activity.pagerLinear.setVisibility(View.VISIBLE);
				activity.bulbStatusLinear.setVisibility(View.VISIBLE);
				activity.scoreStar.setVisibility(View.GONE);
				activity.scoreLinear.setVisibility(View.GONE);
				activity.gotoMaintance.setVisibility(View.GONE);
			}
	        activity.chargeStartTime = activity.settings.getAfterFullTimeLength();
			// The animation level and chargeMinutes change only when a level is known.
			// chargeMinutes becomes 130 on AC and 150 on USB, and it is left as it was for any
			// other plug type.
			if (activity.batteryLevel != -1) {
				activity.batteryAnimation.setVolume(activity.batteryLevel);
				if (state == BatteryManager.BATTERY_PLUGGED_AC) {
					activity.chargeMinutes = 130;
				} else if (state == BatteryManager.BATTERY_PLUGGED_USB) {
					activity.chargeMinutes = 150;
				}
			}
			// The redraw is posted even when the level is -1, so the animation shows its previous
			// level.
			activity.batteryAnimation.postInvalidate();
			int status = intent.getIntExtra("status",
					BatteryManager.BATTERY_STATUS_UNKNOWN);
			status = activity.settings.getBatteryStatus(status);
			BatteryChargingActivity.updateChargeState(activity, status);
			BatteryChargingActivity.updateChargingTip(activity);
			// resetBulbs runs only when the device is unplugged and the mapped status is not 10.
			if (status != 10) {
				if (state == 0) {
					activity.resetBulbs();
				}
			}

		}
	}

}
