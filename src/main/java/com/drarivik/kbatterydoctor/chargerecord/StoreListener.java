package com.drarivik.kbatterydoctor.chargerecord;

/**
 * Two callbacks with no arguments and no return value.
 */
public interface StoreListener {

	void clear();

	void close();

}
