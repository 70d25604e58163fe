/*
 * Lists four intelligent power-saving options and loads their on/off states from PreferenceStore.
 * The label list, the settings store and the four switch flags are package-visible fields filled
 * in onCreate. IntelligentModeAdapter receives this activity as both constructor arguments, and
 * IntelligentModeItemClickListener also receives it.
 */
package com.drarivik.kbatterydoctor;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.List;

public class IntelligentModeActivity extends ListActivity{
	IntelligentModeAdapter adapter;
	List items;
	boolean bluetoothMode;
	boolean wifiMode;
	boolean screenTimeoutMode;
	boolean phoneLowLevelMode;

	PreferenceStore settings;
	private AdapterView.OnItemClickListener itemClickListener = new IntelligentModeItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saving_mode_list);

		TextView title = (TextView) findViewById(R.id.title_layout);
		title.setText(R.string.intel_mode_setting);

		// The order of these labels fixes the row positions: 0 low level, 1 screen timeout, 2
		// wifi, 3 bluetooth.
		items = new ArrayList();
		settings = PreferenceStore.getInstance(getApplicationContext());
		
		items.add(this.getString(R.string.phone_low_level_mode));
		items.add(this.getString(R.string.screen_timeout_intel_mode));
		items.add(this.getString(R.string.wifi_intel_mode));
		items.add(this.getString(R.string.bluetooth_intel_mode));
		
		adapter = new IntelligentModeAdapter(this, this);

		// The flags are read once, after the adapter is built but before it is attached to the
		// list.
		phoneLowLevelMode = settings.isPhoneLowModeSwitch();
		screenTimeoutMode = settings.isScreenTimeoutIntelModeSwitch();
		wifiMode = settings.isWifiIntelModeSwitch();
		bluetoothMode = settings.isBluetoothIntelModeSwitch();
		getListView().setAdapter(adapter);
		getListView().setFooterDividersEnabled(true);
		getListView().setOnItemClickListener(this.itemClickListener);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks the adapter to redraw its rows. The flags are not reloaded from settings here.
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}

}
