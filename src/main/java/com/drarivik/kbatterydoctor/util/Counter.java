/*
 * An int holder that other methods can update in place, starting at zero.
 */
package com.drarivik.kbatterydoctor.util;

/**
 * A mutable count, e.g. of the settings a mode change applied.
 */
public final class Counter {

	public int value;

	public Counter() {
		value = 0;
	}
}
