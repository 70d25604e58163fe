/*
 * Adapter that reads activity.modeList directly, so list edits show after a notify call. Rows 0 to
 * 2 are built-in modes with fixed descriptions, and the last row is the add entry. The rows in
 * between are custom modes with edit and delete buttons whose clicks come back to this adapter's
 * onClick. onClick reads the row position from a ModeViewTag. Edit launches EditModeActivity for
 * request 101, and delete stores pendingIndex and opens dialog 2.
 */
package com.drarivik.kbatterydoctor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;

final class ModeListAdapter extends BaseAdapter implements View.OnClickListener {
	
	final SavingModeListActivity activity;

	private Context context = null;

	private LayoutInflater inflater;

	@SuppressWarnings("unchecked")
	public ModeListAdapter(SavingModeListActivity target, Context mContext) {
		activity = target;
		context = mContext;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An empty list is created when none exists, so getCount returns 0 instead of failing.
		if (activity.modeList == null) {
			activity.modeList = new ArrayList<String>();
		}
	}

	@Override
	public final int getCount() {
		return activity.modeList.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.modeList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is just the row position.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		String info = (String) activity.modeList.get(position);

		// convertView is ignored and every row is inflated anew, so visibility or listeners set on
		// one row never carry over to another.
		View layout = inflater.inflate(
				R.layout.activity_saving_mode_item, null);

		ImageView modeIcon = (ImageView) layout.findViewById(R.id.mode_icon);
		TextView modeTypeName = (TextView) layout.findViewById(R.id.mode_type);
		TextView modeTypeDesc = (TextView) layout
				.findViewById(R.id.mode_type_desc);
		ImageView editModeImg = (ImageView) layout.findViewById(R.id.edit_item);
		ImageView deleteModeImg = (ImageView) layout
				.findViewById(R.id.delete_item);

		// Fixed positions are checked before the add-row test. With only 3 items, row 2 shows the
		// default-mode description, not the add entry.
		if (position == 0) {
			modeIcon.setBackgroundResource(R.drawable.mode_normal);
			modeTypeName.setText(info);
			modeTypeDesc.setText(R.string.super_mode_desc);
		} else if (position == 1) {
			modeIcon.setBackgroundResource(R.drawable.mode_normal);
			modeTypeName.setText(info);
			modeTypeDesc.setText(R.string.clock_mode_desc);
		} else if (position == 2) {
			modeIcon.setBackgroundResource(R.drawable.mode_normal);
			modeTypeName.setText(info);
			modeTypeDesc.setText(R.string.defualt_mode_desc);
		} else if (position + 1 == activity.modeList.size()) {
			modeIcon.setBackgroundResource(R.drawable.mode_add);
			modeTypeName.setText(info);
			modeTypeDesc.setText(R.string.add_mode_desc);
		} else {
			modeIcon.setBackgroundResource(R.drawable.mode_normal);
			modeTypeName.setText(info);
			modeTypeDesc.setVisibility(View.GONE);

			editModeImg.setVisibility(View.VISIBLE);
			deleteModeImg.setVisibility(View.VISIBLE);

			editModeImg.setOnClickListener(this);
			deleteModeImg.setOnClickListener(this);

			// One tag, holding the row position, is shared by both buttons.
			ModeViewTag tag = new ModeViewTag(this);
			tag.position = position;
			editModeImg.setTag(tag);
			deleteModeImg.setTag(tag);
		}

		// This runs after the branches, so the selected icon replaces any other, even on the add
		// row if selectedIndex points there.
		if (position == activity.selectedIndex) {
			modeIcon.setBackgroundResource(R.drawable.mode_selected);
		}
		return layout;
	}

	@Override
	public final void onClick(View v) {
		ModeViewTag item = (ModeViewTag) v.getTag();
		switch (v.getId()) {
		case R.id.edit_item:
			if((item.position + 1) == activity.modeList.size()){// the add item can't be edited
				break;
			}
			// The launching intent is reused with this row's position and name. The result returns
			// under request code 101.
			Intent intent = activity.getIntent();
			intent.setClass(activity, EditModeActivity.class);
			intent.putExtra("saving_mode_position", item.position);
			intent.putExtra("saving_mode_name", (String) activity.modeList
					.get(item.position));
			activity.startActivityForResult(intent, 101);
			break;
		case R.id.delete_item:
			if((item.position + 1) == activity.modeList.size() || item.position == activity.selectedIndex){
				// neither the add item nor the selected mode can be deleted
				Toast.makeText(activity, R.string.delete_mode_failed, Toast.LENGTH_LONG).show();
			}else{
				// The confirm handler of dialog 2 reads pendingIndex to know which row to remove.
				activity.pendingIndex = item.position;
				activity.showDialog(2);
			}
			break;
		}
	}
}
