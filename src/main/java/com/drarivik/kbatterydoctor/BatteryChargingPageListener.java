/*
 * Shows or hides the activity's two arrow images when the pager settles on a page, so the first
 * page hides imgForward and the third hides imgNext.
 */
package com.drarivik.kbatterydoctor;

import android.support.v4.view.ViewPager;
import android.view.View;

final class BatteryChargingPageListener
implements ViewPager.OnPageChangeListener {
	
	
	final BatteryChargingActivity activity;
	 BatteryChargingPageListener(BatteryChargingActivity activity) {
    	 this.activity=activity;
     }
	

	@Override
	public final void onPageScrollStateChanged(int process) {
	}
	
	@Override
	public final void onPageScrolled(int index, float ratio, int ratioPixels) {}
	
	@Override
	public final void onPageSelected(int index) {
		// Page 1 shows both arrows, and any index above 2 matches no branch, so the arrows keep
		// their last visibility.
		if (index==0) {
			activity.imgForward.setVisibility(View.INVISIBLE);
			activity.imgNext.setVisibility(View.VISIBLE);		
		}
		else if (1==index) {
			activity.imgForward.setVisibility(View.VISIBLE);
			activity.imgNext.setVisibility(View.VISIBLE);
		}
		else if (2==index) {
			activity.imgNext.setVisibility(View.INVISIBLE);
			activity.imgForward.setVisibility(View.VISIBLE);

		}

	}

}
