/*
 * Answers every activation with the unknown-serial code; the serial is never read.
 */
package com.drarivik.kbatterydoctor.util;

/**
 * A stand-in for the licence server that LicenseManager asks to activate a serial.
 * The real server can't be had, and no serial is registered with this one, so it refuses
 * every serial it is asked about with 3 (unknown serial).
 */
final class LicenseServer
{
	/** Answer when the server holds no licence for the serial. */
	private static final int UNKNOWN_SERIAL = 3;

	private LicenseServer()
	{
	}

	static int activate(String serial)
	{
		return UNKNOWN_SERIAL;
	}
}
