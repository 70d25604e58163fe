package com.drarivik.kbatterydoctor;

import android.view.View;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * Maps the twelve shortcut buttons to their static actions.
 */
final class ShortcutWidgetClickListener implements View.OnClickListener {
	
	final ShortcutWidgetMoreActivity activity;
	
	ShortcutWidgetClickListener(ShortcutWidgetMoreActivity target) {
		activity = target;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_btn1:
			ShortcutWidgetMoreActivity.performButtonAction1(activity);
			break;
		case R.id.layout_btn2:
			ShortcutWidgetMoreActivity.performButtonAction2(activity);
			break;
		case R.id.layout_btn3:
			ShortcutWidgetMoreActivity.performButtonAction3(activity);
			break;
		case R.id.layout_btn4:
			ShortcutWidgetMoreActivity.performButtonAction4(activity);
			break;
		case R.id.layout_btn5:
			ShortcutWidgetMoreActivity.performButtonAction5(activity);
			break;
		case R.id.layout_btn6:
			ShortcutWidgetMoreActivity.performButtonAction6(activity);
			break;
		case R.id.layout_btn7:
			ShortcutWidgetMoreActivity.performButtonAction7(activity);
			break;
		case R.id.layout_btn8:
			ShortcutWidgetMoreActivity.performButtonAction8(activity);
			break;
		case R.id.layout_btn9:
			ShortcutWidgetMoreActivity.performButtonAction9(activity);
			break;
		case R.id.layout_btn10:
			ShortcutWidgetMoreActivity.performButtonAction10(activity);
			break;
		case R.id.layout_btn11:
			ShortcutWidgetMoreActivity.performButtonAction11(activity);
			break;
		case R.id.layout_btn12:
			ShortcutWidgetMoreActivity.performButtonAction12(activity);
			break;
		// A tap on either empty area closes the activity.
		case R.id.layout_empty1:
		case R.id.layout_empty2:
			activity.finish(); 
			break;
		}
	}

}
