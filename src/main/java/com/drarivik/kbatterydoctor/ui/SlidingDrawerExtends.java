/*
 * A SlidingDrawer subclass with only the two constructors used for inflation. Layout files can
 * name it, and all drawer behaviour is inherited unchanged.
 */
package com.drarivik.kbatterydoctor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The screen-saver drawer of the main screen; its handle and content are named in the layout
 * (android:handle, android:content).
 */
public class SlidingDrawerExtends extends SlidingDrawer {

	public SlidingDrawerExtends(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingDrawerExtends(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
