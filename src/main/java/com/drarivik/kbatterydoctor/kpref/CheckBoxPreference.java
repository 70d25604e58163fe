/*
 * A click flips the state through onClick, which lets the change listener veto the change.
 * setChecked then stores the value, tells dependents and redraws the row. The initial state comes
 * from storage or from the xml default.
 */
package com.drarivik.kbatterydoctor.kpref;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * A settings row with a check box; a click toggles it and stores the boolean under the key.
 */
public class CheckBoxPreference extends Preference {
	private boolean checked;

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_widget_checkbox);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean value) {
		// Setting the same value does nothing, so nothing is stored, dependents are not told and
		// the row is not redrawn.
		if (checked != value) {
			checked = value;
			persistBoolean(value);
			notifyDependencyChange(shouldDisableDependents());
			notifyChanged();
		}
	}

	@Override
	protected void onClick() {
		super.onClick();
		boolean value = !checked;
		if (callChangeListener(value)) {
			setChecked(value);
		}
	}

	@Override
	public boolean shouldDisableDependents() {
		// Dependents are disabled while the box is unchecked, or whenever the base class says they
		// should be.
		return !checked || super.shouldDisableDependents();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		View box = view.findViewById(android.R.id.checkbox);
		if (box instanceof Checkable) {
			((Checkable) box).setChecked(checked);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getBoolean(index, false);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// With restoreValue the stored value wins, falling back to the current state; otherwise
		// the xml default is applied, which is false when the attribute is absent.
		setChecked(restoreValue ? getPersistedBoolean(checked) : (Boolean) defaultValue);
	}
}
