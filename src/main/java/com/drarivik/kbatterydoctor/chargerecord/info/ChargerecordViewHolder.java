/*
 * Holds one list row's views and gauge; it is stored as the row view's tag so
 * ChargerecordListAdapter can skip view lookups when a row is reused.
 */
package com.drarivik.kbatterydoctor.chargerecord.info;

import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.powermanager.PercentageBar;

public final class ChargerecordViewHolder {

	public ChargerecordViewHolder(ChargerecordInfoActivity activity) {
		this.activity = activity;
	}

	public ImageView gaugeView;
	public TextView dateView;
	public TextView timeView;
	public PercentageBar gauge;

	final ChargerecordInfoActivity activity;
}
