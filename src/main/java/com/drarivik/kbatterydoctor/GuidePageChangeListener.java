/*
 * Moves the green dot of the guide's indicator to the selected page, resets the dots on both sides
 * to black, and records the page as currentPage.
 */
package com.drarivik.kbatterydoctor;

import android.support.v4.view.ViewPager;

import com.drarivik.kbatterydoctor_jp.R;

final class GuidePageChangeListener
    implements ViewPager.OnPageChangeListener {

	
	final GuideActivity activity;
	 GuidePageChangeListener(GuideActivity activity) {
    	 this.activity=activity;
     }
    
    @Override
    public final void onPageScrollStateChanged(int process) {
    }

    @Override
    public final void onPageScrolled(int index, float ratio, int ratioPixels) {
    }

    @Override
    public final void onPageSelected(int index) {
        if (index - 1 >= 0) {
            activity.dots[index - 1].setImageResource(R.drawable.dot_black);
        }
        activity.dots[index].setImageResource(R.drawable.dot_green);
        // The right step is skipped only at index 4; at index 3 it writes dots[4], so dots needs
        // at least five entries.
        if (index + 1 <= 4) {
            activity.dots[index + 1].setImageResource(R.drawable.dot_black);
        }
        activity.currentPage = index;
    }
}
