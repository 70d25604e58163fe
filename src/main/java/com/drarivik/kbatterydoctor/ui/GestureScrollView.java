/*
 * ScrollView that hands every touch event to an external GestureDetector before its own scrolling,
 * and reports each event as handled.
 */
package com.drarivik.kbatterydoctor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class GestureScrollView extends ScrollView {

	GestureDetector gestureDetector;
	public GestureScrollView(Context context) {
		super(context);
	}
	public GestureScrollView(Context context,AttributeSet attr) {
		super(context,attr);
	}
	
	public GestureScrollView(Context context,AttributeSet attr,int style) {
		super(context,attr,style);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// setGestureDetector must have been called before the first touch reaches this view.
		gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		// Returning true keeps later events of the gesture coming here, whatever the children or
		// the scroll handling decided.
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector already had this event in dispatchTouchEvent.
		return super.onTouchEvent(ev);
	}
	
	public void setGestureDetector(GestureDetector detector){
		gestureDetector=detector;
	}
}
