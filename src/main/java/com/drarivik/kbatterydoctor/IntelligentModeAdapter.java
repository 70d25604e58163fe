/*
 * Supplies the rows of the intelligent-mode list. The row count comes from the activity's items
 * list, which is created empty here if null, while each row's text and switch depend on position
 * alone. Positions 0 to 3 show the phone low level, screen timeout, wifi and bluetooth modes, each
 * switch drawn from the matching activity flag and wired to a listener built with this adapter.
 * The listeners reach the activity through this adapter's activity field and refresh the list
 * through activity.adapter.
 */
package com.drarivik.kbatterydoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;

final class IntelligentModeAdapter extends BaseAdapter {

	
	final IntelligentModeActivity activity;
     private Context mContext = null;
    private LayoutInflater mInflater;

    public IntelligentModeAdapter(IntelligentModeActivity acti, Context context) {
   	 this.activity=acti;
    	mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Creating the list here keeps getCount from meeting null; an empty list yields zero rows,
        // so the four mode rows appear only when items has that many entries.
        if (activity.items == null) {
            activity.items = new ArrayList();
        }
    }

    @Override
    public final int getCount() {
        return activity.items.size();
    }

    @Override
    public final Object getItem(int pos) {
        return activity.items.get(pos);
    }

    @Override
    public final long getItemId(int pos) {
        return pos;
    }

    /**
     * customize item view
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated on every call and convertView is ignored, so each row gets its
        // drawable and click listener rebuilt from the current flags after
        // notifyDataSetInvalidated.
        View view = mInflater.inflate(R.layout.activity_inte_mode_item, null);
        final TextView modeName = (TextView) view.findViewById(R.id.mode_type);

        final TextView modeDesc = (TextView) view.findViewById(R.id.mode_type_desc);
        final ImageView modeValue = (ImageView) view.findViewById(R.id.inte_mode_switch_4);

        // Only positions 0 to 3 are filled in; any other position keeps the layout's own text and
        // gets no switch listener.
        if (position == 0) {
            modeName.setText(R.string.phone_low_level_mode);
            modeDesc.setText(R.string.phone_low_level_mode_desc);
            modeValue.setVisibility(View.VISIBLE);
            modeValue.setBackgroundResource(activity.phoneLowLevelMode ? R.drawable.open : R.drawable.close);
            modeValue.setOnClickListener(new PhoneLowLevelSwitchListener(this));
        } else if (position == 1) {
            modeName.setText(R.string.screen_timeout_intel_mode);
            modeDesc.setText(R.string.screen_timeout_intel_mode_desc);
            modeValue.setVisibility(View.VISIBLE);
            modeValue.setBackgroundResource(activity.screenTimeoutMode ? R.drawable.open : R.drawable.close);
            modeValue.setOnClickListener(new ScreenTimeoutSwitchListener(this));
        } else if (position == 2) {
            modeName.setText(R.string.wifi_intel_mode);
            modeDesc.setText(R.string.wifi_intel_mode_desc);
            modeValue.setVisibility(View.VISIBLE);
            modeValue.setBackgroundResource(activity.wifiMode ? R.drawable.open : R.drawable.close);
            modeValue.setOnClickListener(new WifiSwitchListener(this));
        } else if (position == 3) {
            modeName.setText(R.string.bluetooth_intel_mode);
            modeDesc.setText(R.string.bluetooth_intel_mode_desc);
            modeValue.setVisibility(View.VISIBLE);
            modeValue.setBackgroundResource(activity.bluetoothMode ? R.drawable.open : R.drawable.close);
            modeValue.setOnClickListener(new ToggleClickListener(this));
        }

        // The holder carries only the row position and is attached as the view tag.
        final ItemHolder holder = new ItemHolder(this);
        holder.index = position;
        view.setTag(holder);

        return view;
    }
}
