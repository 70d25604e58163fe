/*
 * Pairs an IntelligentModeAdapter reference with an int index that starts at 0.
 */
package com.drarivik.kbatterydoctor;

final class ItemHolder {

	final IntelligentModeAdapter holder;
	int index;

	private ItemHolder(IntelligentModeAdapter holder, byte marker) {
		this.holder = holder;
	}

	ItemHolder(IntelligentModeAdapter activity) {
		this(activity, (byte) 0);
	}
}
