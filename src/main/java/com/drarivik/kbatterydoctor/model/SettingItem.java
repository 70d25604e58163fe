/*
 * A mutable holder with no logic. A new item is unchanged, disabled and holds value 0, so callers
 * set every field they rely on.
 */
package com.drarivik.kbatterydoctor.model;

/**
 * One target setting of a power mode: its value (brightness 0-255 or -1 for automatic, timeout
 * in ms, wifi 0 on / 2 off, vibrate 1 / 0) or on/off flag, and whether it differs from the
 * device now.
 */
public class SettingItem {

	private boolean changed;
	private int value;
	private boolean enabled;

	public SettingItem() {
		changed = false;
		value = 0;
		enabled = false;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
