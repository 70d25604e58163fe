/*
 * A public ViewPager adapter over a caller-supplied list of views. Each page is the view at its
 * index: instantiateItem adds it to the pager and destroyItem removes it. The view itself serves
 * as the page key, so isViewFromObject compares by identity. The page count is the list's current
 * size, and no page state is saved or restored.
 */
package com.drarivik.kbatterydoctor;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public final class ViewListPagerAdapter extends PagerAdapter {
    /**
     * A raw list of View objects, kept by reference and cast at each get.
     */
    private List views = null;

    public ViewListPagerAdapter(final List views) {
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
        // The view is returned as its own key, which the identity check in isViewFromObject relies
        // on.
        return views.get(position);
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object obj) {
        return view == obj;
    }

    @Override
    public final void restoreState(final Parcelable arg0, final ClassLoader arg1) {
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }

    @Override
    public final void startUpdate(final View container) {
    }
}
