/*
 * Shows the power-saving settings screen: three mode tiles, plus status lines for the sleep-time
 * and low-battery automatic switches. refreshTexts copies stored settings into modeIndex, modeName
 * and the description views, and refreshBackgrounds highlights the tile that matches modeIndex;
 * onResume runs both, so the screen shows stored values again after returning from another screen.
 * Taps go to SavingModeClickListener. selectMode either opens the detail screen for the mode that
 * is already current, or records the new pick, fills modeMap and shows dialog 1, whose builder
 * reads modeMap and modeIndex. A ModeChangeReceiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.util.Counter;
import com.drarivik.kbatterydoctor.util.HtmlColor;
import com.drarivik.kbatterydoctor.util.HtmlColorizer;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.HashMap;

public class SavingModeActivity extends Activity {

	private TextView gotoBatteryInfo;
	TextView currentModeName;

	private TextView sleepModeType;
	private TextView sleepModeDesc;
	private ImageView sleepModeSwitch;

	private TextView lowModeType;
	private TextView lowModeDesc;
	private ImageView lowModeSwitch;

	private ImageView moreIntelType;
	private ImageView moreType;

	private RelativeLayout sleepModeRelative;
	private RelativeLayout lowModeRelative;
	private RelativeLayout moreIntelRelative;

	private ImageView superModeImage;
	private ImageView clockModeImage;
	private ImageView switchModeImage;

	private LinearLayout superModeLayout;
	private LinearLayout clockModeLayout;
	private LinearLayout switchModeLayout;

	private TextView switchModeName;

	private String[] lowBatteryList;

	/**
	 * Stays null until selectMode picks a mode other than the current one; onCreateDialog case 1
	 * passes it to the dialog builder.
	 */
	HashMap modeMap = null;;
	Handler handler = null;
	Counter modeHelper;

	private ModeChangeReceiver modeReceiver = null;

	AudioManager audioManager;

	PreferenceStore settings;
	/**
	 * Index of the current mode. refreshBackgrounds treats 0 and 1 as the first two tiles and any
	 * other value as the third tile.
	 */
	int modeIndex;
	String modeName;

	/**
	 * Position and name of the mode shown on the third tile. SavingModeListActivity.onPause writes
	 * them, so they can differ from modeIndex and modeName.
	 */
	int defaultModeIndex;
	String defaultModeName;

	private void refreshTexts() {
		// modeIndex and modeName are read again from settings here, so a value that selectMode
		// stored in them is replaced on the next refresh.
		modeIndex = settings.getCustomUserModeSelectedIndex(2);
		modeName = settings.getCurrentSavingMode(getString(R.string.defualt_mode));

		defaultModeIndex = settings.getThirdModePosition();
		defaultModeName = settings.getThirdModeName(getString(R.string.defualt_mode));
		switchModeName.setText(defaultModeName);
		currentModeName.setText(modeName);

		// 睡眠模式
		sleepModeType.setText(R.string.sleep_intel_mode);
		boolean isSleepEnabled = settings.isSleepModeSwitch();
		if (isSleepEnabled) {
			String targetMode = settings.getSleepModeName(getString(R.string.clock_mode));
			int startMinute = settings.getSleepModeStartTime();
			int endMinute = settings.getSleepModeEndTime();
			// Start and end are minutes since midnight, split into hours and minutes. For example,
			// 1350 and 420 give "22:30 ~ 07:00".
			String timeRange = String.format("%02d:%02d", startMinute / 60, startMinute % 60) + " ~ "
					+ String.format("%02d:%02d", endMinute / 60, endMinute % 60);
			// Only the time range and the target mode are wrapped in dark-green markup. They are
			// inserted as format arguments into the resource string, and Html.fromHtml then
			// renders the markup.
			sleepModeDesc.setText(Html.fromHtml(getString(R.string.sleep_intel_mode_with_parm_desc,
					HtmlColorizer.colorize(timeRange, HtmlColor.DarkGreen),
					HtmlColorizer.colorize(targetMode, HtmlColor.DarkGreen))));
		} else {
			sleepModeDesc.setText(getString(R.string.intel_mode_desc));
		}

		// 低电智能模式
		lowBatteryList = getResources().getStringArray(R.array.low_battery_list);
		lowModeType.setText(R.string.low_intel_mode);
		boolean isLowModeEnabled = settings.isLowModeSwitch();
		if (isLowModeEnabled) {
			// The stored level is used directly as an index into low_battery_list, so it must lie
			// within that array's bounds.
			String batteryName = lowBatteryList[settings.getLowModeLevel(30)];
			String lowModeName = settings.getLowModeName(getString(R.string.super_mode));
			// Here the whole formatted sentence is colored, not just the inserted values as in the
			// sleep line.
			lowModeDesc.setText(Html.fromHtml(HtmlColorizer.colorize(getString(R.string.low_intel_mode_with_parm_desc,
					batteryName, lowModeName), HtmlColor.DarkGreen)));
		} else {
			lowModeDesc.setText(getString(R.string.intel_mode_desc));
		}
	}

	/**
	 * Static, so it takes the activity explicitly and works on its fields. Picking the current
	 * position again leads to the detail screen; any other position opens the settings dialog.
	 */
	static void selectMode(SavingModeActivity activity, int position, String name) {
		if (position == activity.modeIndex) {
			// the current mode was picked again: open its detail page
			Intent intent = activity.getIntent();
			// The activity's own launching Intent is retargeted, so any extras it already carried
			// are passed along with the two added here.
			intent.setClass(activity, CustomModeDetailActivity.class);
			intent.putExtra("saving_mode_position", activity.modeIndex);
			intent.putExtra("saving_mode_name", activity.modeName);
			activity.startActivity(intent);
		} else {
			// Both fields are set before the dialog is shown, because onCreateDialog reads
			// modeIndex and modeMap. getParent is null unless this activity is embedded in another
			// activity.
			activity.modeIndex = position;
			activity.modeName = name;
			Activity parent = activity.getParent();
			activity.modeMap = PowerModeHelper.captureModeSettings(activity.getContentResolver(), parent,
					activity.audioManager, activity.modeIndex);
			activity.showDialog(1);
		}
	}

	/**
	 * Case 0 highlights the first tile and case 1 the second. Every other index, such as 2 or a
	 * custom mode at 4, highlights the third tile.
	 */
	final void refreshBackgrounds() {
		if (modeIndex == 0) {
			superModeLayout.setBackgroundResource(R.drawable.mode_bg);
			clockModeLayout.setBackgroundResource(R.drawable.mode_title_bg);
			switchModeLayout.setBackgroundResource(R.drawable.mode_title_bg);
			superModeImage.setBackgroundResource(R.drawable.super_mode_on);
			clockModeImage.setBackgroundResource(R.drawable.clock_mode_off);
			switchModeImage.setBackgroundResource(R.drawable.default_mode_off);
		} else if (modeIndex == 1) {
			superModeLayout.setBackgroundResource(R.drawable.mode_title_bg);
			clockModeLayout.setBackgroundResource(R.drawable.mode_bg);
			switchModeLayout.setBackgroundResource(R.drawable.mode_title_bg);
			superModeImage.setBackgroundResource(R.drawable.super_mode_off);
			clockModeImage.setBackgroundResource(R.drawable.clock_mode_on);
			switchModeImage.setBackgroundResource(R.drawable.default_mode_off);
		} else {
			superModeLayout.setBackgroundResource(R.drawable.mode_title_bg);
			clockModeLayout.setBackgroundResource(R.drawable.mode_title_bg);
			switchModeLayout.setBackgroundResource(R.drawable.mode_bg);
			superModeImage.setBackgroundResource(R.drawable.super_mode_off);
			clockModeImage.setBackgroundResource(R.drawable.clock_mode_off);
			switchModeImage.setBackgroundResource(R.drawable.default_mode_on);
		}
	}

	/**
	 * Created while the activity is being constructed, before onCreate has looked up any views.
	 */
	private OnClickListener clickListener = new SavingModeClickListener(this);

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saving_mode);
		TextView title = (TextView) findViewById(R.id.custom_title_txt);
		title.setText(R.string.saving_setting);

		gotoBatteryInfo = (TextView) findViewById(R.id.goto_battery_info);
		gotoBatteryInfo.setBackgroundResource(R.drawable.btn_import_mode_selector);
		gotoBatteryInfo.setOnClickListener(clickListener);

		currentModeName = (TextView) findViewById(R.id.current_mode_name);

		sleepModeType = (TextView) findViewById(R.id.sleep_mode_type);
		sleepModeDesc = (TextView) findViewById(R.id.sleep_mode_type_desc);
		sleepModeSwitch = (ImageView) findViewById(R.id.sleep_inte_mode_switch);
		sleepModeSwitch.setOnClickListener(clickListener);

		lowModeType = (TextView) findViewById(R.id.low_mode_type);
		lowModeDesc = (TextView) findViewById(R.id.low_mode_type_desc);
		lowModeSwitch = (ImageView) findViewById(R.id.low_inte_mode_switch);
		lowModeSwitch.setOnClickListener(clickListener);

		moreIntelType = (ImageView) findViewById(R.id.more_intel_type);
		moreIntelType.setOnClickListener(clickListener);
		moreType = (ImageView) findViewById(R.id.more_type);
		moreType.setOnClickListener(clickListener);

		sleepModeRelative = (RelativeLayout) findViewById(R.id.sleep_mode_type_relative);
		lowModeRelative = (RelativeLayout) findViewById(R.id.low_mode_type_relative);
		moreIntelRelative = (RelativeLayout) findViewById(R.id.more_intel_type_relative);

		sleepModeRelative.setOnClickListener(clickListener);
		lowModeRelative.setOnClickListener(clickListener);
		moreIntelRelative.setOnClickListener(clickListener);

		// 第二行模式
		superModeImage = (ImageView) findViewById(R.id.super_mode);
		clockModeImage = (ImageView) findViewById(R.id.clock_mode);
		switchModeImage = (ImageView) findViewById(R.id.switch_mode);
		switchModeName = (TextView) findViewById(R.id.switch_mode_name);

		superModeImage.setOnClickListener(clickListener);
		clockModeImage.setOnClickListener(clickListener);
		switchModeImage.setOnClickListener(clickListener);

		superModeLayout = (LinearLayout) findViewById(R.id.super_mode_linear);
		clockModeLayout = (LinearLayout) findViewById(R.id.clock_mode_linear);
		switchModeLayout = (LinearLayout) findViewById(R.id.switch_mode_linear);

		modeHelper = new Counter();
		handler = PowerModeHelper.createHandler(this, 1);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// settings must be assigned before refreshTexts, which reads it and writes into the views
		// found above.
		settings = PreferenceStore.getInstance(getApplicationContext());

		// Only the texts are filled here. onResume, which follows onCreate, also applies the tile
		// backgrounds.
		refreshTexts();

		modeReceiver = new ModeChangeReceiver(this);
		modeReceiver.register(getApplicationContext());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1: {
			SavingModeDialogListener onModeCallback = new SavingModeDialogListener(this);
			// Builds the dialog from the modeMap and modeIndex that selectMode set; every other id
			// is left to the base class.
			dialog = PowerModeHelper.buildModeDialog(modeMap, this, onModeCallback, modeIndex, false);
		}
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void onDestroy() {
		// Unregisters through the application context, the same context used to register in
		// onCreate.
		modeReceiver.unregister(getApplicationContext());
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshTexts();
		refreshBackgrounds();
	}
}
