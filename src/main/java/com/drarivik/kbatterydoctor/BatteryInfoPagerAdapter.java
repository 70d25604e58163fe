/*
 * Hands a ViewPager a fixed list of pre-built views. instantiateItem adds the view at a position
 * to the pager and returns that view as the page key, and destroyItem removes it again.
 * isViewFromObject then matches pages by identity. The list is the only data: its size is the page
 * count, and nothing about the pages is saved across state changes.
 */
package com.drarivik.kbatterydoctor;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

final class BatteryInfoPagerAdapter extends PagerAdapter {
    final BatteryInfoActivity activity;
    /**
     * A raw list of View objects, so each get needs a cast. The adapter keeps the caller's list by
     * reference.
     */
    private List views = null;

    public BatteryInfoPagerAdapter(final BatteryInfoActivity activity, final List views) {
        this.activity = activity;
        this.views = views;
    }

    @Override
    public final void destroyItem(final View container, final int position, final Object object) {
        ((ViewPager) container).removeView((View) views.get(position));
    }

    @Override
    public final void finishUpdate(final View container) {
    }

    @Override
    public final int getCount() {
        return views.size();
    }

    @Override
    public final Object instantiateItem(final View container, final int position) {
        ((ViewPager) container).addView((View) views.get(position), 0);
        // The view itself is returned as the key, which is what lets isViewFromObject compare with
        // ==.
        return views.get(position);
    }

    @Override
    public final boolean isViewFromObject(final View arg0, final Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public final void restoreState(final Parcelable arg0, final ClassLoader arg1) {
    }

    @Override
    public final Parcelable saveState() {
        // Returning null means no pager state is carried through a save and restore.
        return null;
    }

    @Override
    public final void startUpdate(final View container) {
    }

}
