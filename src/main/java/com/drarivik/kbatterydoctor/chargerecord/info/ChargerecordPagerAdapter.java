/*
 * Supplies the four prebuilt week chart containers to the ViewPager; page views are never created
 * here, only attached and detached.
 */
package com.drarivik.kbatterydoctor.chargerecord.info;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

final class ChargerecordPagerAdapter extends PagerAdapter {
	final ChargerecordInfoActivity activity;

	public ChargerecordPagerAdapter(ChargerecordInfoActivity chargerecordInfoActivity, List list) {
		this.activity = chargerecordInfoActivity;
		pages = list;
	}

	public final void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView((View) pages.get(position));
	}

	public final void finishUpdate(View view) {
	}

	public final int getCount() {
		return pages.size();
	}

	/**
	 * The page view itself is returned as the key, so isViewFromObject can compare by identity.
	 */
	public final Object instantiateItem(View view, int position) {
		((ViewPager) view).addView((View) pages.get(position), 0);
		return pages.get(position);
	}

	public final boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	public final void restoreState(Parcelable state, ClassLoader cl) {

	}

	/**
	 * Returning null means no adapter state is kept across recreation.
	 */
	public final Parcelable saveState() {
		return null;
	}

	public final void startUpdate(View view) {
	}

	private List pages;
}
