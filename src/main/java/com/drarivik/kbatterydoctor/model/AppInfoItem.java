/*
 * A plain holder filled through setters. Only the package name, icon and label can be read back,
 * and the label also drives sorting.
 */
package com.drarivik.kbatterydoctor.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the memory-clean white list: package, icon, label, paths and whether it is
 * white-listed (checked state 1) or not (0). Sorts by label.
 */
public class AppInfoItem implements Comparable<AppInfoItem> {

	private String packageName;
	private Drawable icon;
	private String label;
	private String publicSourceDir;
	private String dataDir;
	private int checkedState;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public CharSequence getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPublicSourceDir(String publicSourceDir) {
		this.publicSourceDir = publicSourceDir;
	}

	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	public void setCheckedState(int checkedState) {
		this.checkedState = checkedState;
	}

	@Override
	public int compareTo(AppInfoItem another) {
		// The comparison ignores case, so "Mail" and "mail" compare equal and keep their relative
		// order in a stable sort. Both items need a label set before sorting.
		return label.compareToIgnoreCase(another.label);
	}
}
