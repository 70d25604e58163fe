/*
 * Shows a five-page swipeable introduction and then leaves it for BatteryTabActivity. onCreate
 * inflates five page layouts into a ViewListPagerAdapter, attaches a page-change listener, wires
 * the start button on the last page and marks the first of five indicator dots. Every touch first
 * passes through a GestureDetector. A leftward fling on the last page, the start button and the
 * back key all lead to enterMainActivity.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements GestureDetector.OnGestureListener,
		View.OnClickListener{

	private View page1, page2, page3, page4, page5;
	private LayoutInflater inflater;
	/**
	 * dots and currentPage are package-private, so other classes in this package can read or
	 * change them, such as the page-change listener that is given this activity.
	 */
	ImageView[] dots = new ImageView[5];
	int currentPage = 0;

	private GestureDetector gestureDetector; 
	
	/**
	 * Finishing after the start removes the guide from the back stack, so pressing back on the
	 * main screen does not return here.
	 */
	private void enterMainActivity(){
		Intent intent = new Intent(GuideActivity.this,
				BatteryTabActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// When the detector reports the event as handled, the event is rewritten to ACTION_CANCEL
		// before normal dispatch, so child views such as the pager drop the gesture.
		if (gestureDetector.onTouchEvent(ev))
		{
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// Only the start button on page5 is registered with this listener.
		switch(v.getId()){
		case R.id.guide_start_use:
			enterMainActivity();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		ViewPager mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);

		List<View> mViewList = new ArrayList<View>();
		
		inflater = getLayoutInflater();
		page1 = inflater.inflate(R.layout.activity_guide1, null);
		page2 = inflater.inflate(R.layout.activity_guide2, null);
		page3 = inflater.inflate(R.layout.activity_guide3, null);
		page4 = inflater.inflate(R.layout.activity_guide4, null);
		page5 = inflater.inflate(R.layout.activity_guide5, null);
		
		mViewList.add(page1);
		mViewList.add(page2);
		mViewList.add(page3);
		mViewList.add(page4);
		mViewList.add(page5);
		
		ViewListPagerAdapter mPager = new ViewListPagerAdapter(mViewList);

		mViewPager.setAdapter(mPager);
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener(this));

		// The button is looked up inside the inflated page5, because that page is not part of the
		// activity layout at this point.
		page5.findViewById(R.id.guide_start_use).setOnClickListener(this);
		
		dots[0] = (ImageView)findViewById(R.id.guide_dot_one);
		dots[1] = (ImageView)findViewById(R.id.guide_dot_two);
		dots[2] = (ImageView)findViewById(R.id.guide_dot_three);
		dots[3] = (ImageView)findViewById(R.id.guide_dot_four);
		dots[4] = (ImageView)findViewById(R.id.guide_dot_five);
		
		// currentPage is still 0 here, so the first dot turns green.
		dots[currentPage].setImageResource(R.drawable.dot_green);
		
		gestureDetector = new GestureDetector(this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) { 
		// 参数解释：  
        // e1：第1个ACTION_DOWN MotionEvent  
        // e2：最后一个ACTION_MOVE MotionEvent  
        // velocityX：X轴上的移动速度，像素/秒  
        // velocityY：Y轴上的移动速度，像素/秒  
        
        if (e1.getX() - e2.getX() >= 60 ) {  
        	// A fling counts when the finger moved left by at least 60 px, for example from x=400
        	// to x=330, a distance of 70. Only the last page, index 4, then leaves the guide.
        	if ( currentPage == 4) {
        		enterMainActivity();
        	}
        }
        // Returning false does not mark the fling as handled.
        return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// Back opens the main screen instead of simply closing the guide. super still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			enterMainActivity();
		}
			
		return super.onKeyDown(keyCode, event);
	}

}
