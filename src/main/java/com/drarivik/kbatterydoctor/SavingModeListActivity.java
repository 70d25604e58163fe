/*
 * Lists the saving modes: three built-in names, then any custom names stored as one '|'-separated
 * setting, then an "add mode" entry last. ModeListAdapter renders modeList and
 * ModeItemClickListener handles taps. Dialog 1 (mode settings, built from dialogMap and
 * selectedIndex) and dialog 2 (delete confirmation) are created on demand. onResume rebuilds the
 * list and reloads selectedIndex. onPause saves the list and decides which mode SavingModeActivity
 * shows on its third tile.
 */
package com.drarivik.kbatterydoctor;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.ui.MyAlertDialog;
import com.drarivik.kbatterydoctor.util.Counter;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SavingModeListActivity extends ListActivity {

	HashMap dialogMap = null;
	Handler handler = null;
	Counter modeHelper;
	AudioManager audioManager;

	List modeList;
	int selectedIndex;
	int pendingIndex;

	ModeListAdapter adapter;

	PreferenceStore settings;

	/**
	 * Created during construction; registered in onCreate and unregistered in onDestroy, both
	 * through the application context.
	 */
	private ModeListReceiver modeReceiver = new ModeListReceiver(this);

	private void refreshModeList() {
		modeList.clear();
		modeList.add(getString(R.string.super_mode));
		modeList.add(getString(R.string.clock_mode));
		modeList.add(getString(R.string.defualt_mode));

		String customModeList = settings.getCustomUserModeList();
		// An empty setting adds no custom entries. For "Work|Night", the list has 6 entries: 3
		// built-in, Work, Night and add. split drops trailing empty pieces, so "A|" adds only A,
		// but a leading '|' adds an empty name.
		if (!"".equals(customModeList)) {
			String[] modeArray = customModeList.split("\\|");
			for (int i = 0; i < modeArray.length; i++) {
				modeList.add(modeArray[i]);
			}
		}

		// The add entry always comes last, so the list has at least 4 entries and custom modes sit
		// at indices 3 through size-2.
		modeList.add(getString(R.string.add_mode));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saving_mode_list);
		TextView title = (TextView) findViewById(R.id.title_layout);
		title.setText(R.string.saving_mode);

		handler = PowerModeHelper.createHandler(this, 1);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		modeHelper = new Counter();

		modeList = new ArrayList();
		settings = PreferenceStore.getInstance(getApplicationContext());
		refreshModeList();
		adapter = new ModeListAdapter(this, this);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(itemClickListener);
		getListView().setSelector(R.drawable.list_item_selector);

		modeReceiver.register(getApplicationContext());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1: {
			ModeNameDialogListener onModeCallback = new ModeNameDialogListener(this);
			dialog = PowerModeHelper.buildModeDialog(dialogMap, this, onModeCallback, selectedIndex, false);
		}
			break;

		case 2: {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setTitle(R.string.delete_mode_title);
			builder.setMessage(getString(R.string.delete_mode_message));
			builder.setPositiveButton(R.string.btn_ok, new DeleteConfirmListener(this));
			builder.setNegativeButton(R.string.btn_cancel, new DeleteCancelListener(this));
			dialog = builder.create();

			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void onDestroy() {
		modeReceiver.unregister(getApplicationContext());
		super.onDestroy();
	}

	private AdapterView.OnItemClickListener itemClickListener = new ModeItemClickListener(this);

	@Override
	public void onPause() {
		super.onPause();
		DeviceUtils.saveProcessNames(modeList, settings);

		// An index above 1 is the default mode or a custom mode, and it becomes the third tile
		// together with the current mode name. Otherwise the third tile is reset to the default
		// mode only when the size is under 5, which means the list holds no custom modes.
		if (selectedIndex > 1) {
			settings.setThirdModePosition(selectedIndex);
			settings.setThirdModeName(settings.getCurrentSavingMode(getString(R.string.defualt_mode)));
		} else {
			if (modeList.size() < 5) {
				settings.setThirdModePosition(2);
				settings.setThirdModeName(getString(R.string.defualt_mode));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshModeList();
		selectedIndex = settings.getCustomUserModeSelectedIndex(2);
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}
}
