/*
 * Checkbox that takes its pressed state only from its own touches: a press passed down while its
 * parent View is pressed is ignored, while a release always applies.
 */
package com.drarivik.kbatterydoctor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class DontPressWithParentCheckBox extends CheckBox {
	
	public DontPressWithParentCheckBox(Context context) {
		super(context);
	}
	public DontPressWithParentCheckBox(Context context,AttributeSet attr) {
		super(context,attr);
	}
	
	public DontPressWithParentCheckBox(Context context,AttributeSet attr,int defStyle) {
		super(context,attr,defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	public void setPressed(boolean pressed) {
		// don't show the pressed state when it only comes from the pressed parent
		View parent=(View)getParent();
		// Releases always go through, so the box never stays stuck pressed.
		if(!pressed||!parent.isPressed()){
			super.setPressed(pressed);
		}
	}
}
