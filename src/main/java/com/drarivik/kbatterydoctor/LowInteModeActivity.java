/*
 * Settings screen for the low-battery mode: an on/off switch, a spinner choosing which saving mode
 * to apply, and a spinner choosing the battery level. The choices live only in the fields enabled,
 * savingModeIndex and lowBatteryIndex, which listeners given this activity can change. They are
 * written to PreferenceStore only when back is pressed. updateViewsEnabled and updateModeTip
 * redraw the controls from those fields.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.List;

public class LowInteModeActivity extends Activity {
	private List modeList;
	private PreferenceStore settings;
	/**
	 * savingModeIndex indexes modeList, and lowBatteryIndex indexes the low_battery_list string
	 * array.
	 */
	int savingModeIndex;
	int lowBatteryIndex;
	TextView switchView;
	boolean enabled;
	private Spinner savingModeSpinner;
	private Spinner lowBatterySpinner;
	private TextView savingModeDesc;
	private TextView lowBatteryDesc;
	private TextView modeTip;

	/**
	 * When the switch is off, both spinners are disabled with a gray background and the texts turn
	 * gray. When it is on, they are enabled and the texts are white.
	 */
	final void updateViewsEnabled() {
		if (enabled) {
			savingModeSpinner.setEnabled(true);
			lowBatterySpinner.setEnabled(true);
			savingModeSpinner.setBackgroundResource(R.drawable.sleep_bg_selector);
			lowBatterySpinner.setBackgroundResource(R.drawable.sleep_bg_selector);
			savingModeSpinner.setEnabled(true);
			savingModeDesc.setTextColor(Color.WHITE);
			lowBatteryDesc.setTextColor(Color.WHITE);
			modeTip.setTextColor(Color.WHITE);
		} else {
			savingModeSpinner.setEnabled(false);
			lowBatterySpinner.setEnabled(false);
			savingModeSpinner.setBackgroundResource(R.drawable.sleep_bg_gray);
			lowBatterySpinner.setBackgroundResource(R.drawable.sleep_bg_gray);
			savingModeDesc.setTextColor(Color.GRAY);
			lowBatteryDesc.setTextColor(Color.GRAY);
			modeTip.setTextColor(Color.GRAY);
		}
	}

	/**
	 * val must be a valid index into low_battery_list. For example, 2 picks the third entry, which
	 * is formatted into the open_low_intel_mode_desc string.
	 */
	final void updateModeTip(int val) {
		String[] batteryLevelList = getResources().getStringArray(R.array.low_battery_list);
		String prefix = getString(R.string.open_low_intel_mode_desc, batteryLevelList[val]);
		modeTip.setText(prefix);
	}

	// 省电模式开启开关的点击事件监听器
	private View.OnClickListener switchClickListener = new LowModeClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_low_intel_mode);
		TextView custom_title_txt = (TextView) findViewById(R.id.custom_title_txt);
		custom_title_txt.setText(R.string.low_intel_mode);
		
		settings = PreferenceStore.getInstance(getApplicationContext());
		// The defaults are position 0 and level index 2 when nothing is stored.
		savingModeIndex = settings.getLowModePosition(0);
		lowBatteryIndex = settings.getLowModeLevel(2);
		// 省电模式开启开关
		switchView = (TextView) findViewById(R.id.low_mode_switch);
		enabled = settings.isLowModeSwitch();
		// The switch background shows the stored state.
		switchView.setBackgroundResource(enabled ? R.drawable.open: R.drawable.close);
		switchView.setOnClickListener(switchClickListener);
		
		savingModeDesc = (TextView) findViewById(R.id.saving_mode_desc);
		lowBatteryDesc = (TextView) findViewById(R.id.low_battery_desc);
		modeTip = (TextView) findViewById(R.id.mode_tip);
		
		modeList = new ArrayList();
		settings = PreferenceStore.getInstance(getApplicationContext());
		
		// The three built-in modes always take positions 0 to 2, and custom modes follow them.
		modeList.add(getString(R.string.super_mode));
		modeList.add(getString(R.string.clock_mode));
		modeList.add(getString(R.string.defualt_mode));
		
		String customModeList = settings.getCustomUserModeList();
		// Custom names are stored as one "|"-separated string. The pipe is escaped because split
		// takes a regex. For example, "A|B" adds A at position 3 and B at position 4.
		if (!"".equals(customModeList)) {
			String[] modeArrays = customModeList.split("\\|");
			for (int i=0; i<modeArrays.length; i++) {
				modeList.add(modeArrays[i]);
			}
		}
		savingModeSpinner = (Spinner) findViewById(R.id.saving_mode_list);
		// A stored position past the end of the list falls back to 1. For example, with 5 modes a
		// stored 6 becomes 1.
		if (savingModeIndex >= modeList.size()) {
			savingModeIndex = 1;
		}
		ArrayAdapter<List> arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, modeList);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		savingModeSpinner.setAdapter(arrayAdapter);
		savingModeSpinner.setSelection(savingModeIndex);

		savingModeSpinner.setOnItemSelectedListener(new SpinnerSelectListener(LowInteModeActivity.this));
		
		lowBatterySpinner = (Spinner) findViewById(R.id.low_battery_list);
		ArrayAdapter<CharSequence> arrayAdapter2 = ArrayAdapter.createFromResource(this,
				R.array.low_battery_list, android.R.layout.simple_spinner_item);
		arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lowBatterySpinner.setAdapter(arrayAdapter2);
		// lowBatteryIndex is used without a range check, so it must fit the array.
		lowBatterySpinner.setSelection(lowBatteryIndex);
		lowBatterySpinner.setOnItemSelectedListener(new ModeSelectListener(LowInteModeActivity.this));
		
		// These calls run after all views are found, so the enabled state and the tip match the
		// stored values.
		updateViewsEnabled();
		updateModeTip(lowBatteryIndex);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// Only the first back press (repeat count 0) saves the switch, both indexes and the mode
		// name looked up by index, then finishes and consumes the key. Other keys return false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			settings.setLowModeSwitch(enabled);
			settings.setLowModePosition(savingModeIndex);
			settings.setLowModeLevel(lowBatteryIndex);
			settings.setLowModeName((String)modeList.get(savingModeIndex));
			finish();
			back = true;
		}
		return back;
	}
}
