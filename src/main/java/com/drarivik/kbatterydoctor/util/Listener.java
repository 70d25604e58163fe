package com.drarivik.kbatterydoctor.util;

/**
 * A job run by BackgroundWorker on its own thread.
 */
public interface Listener
{
	public void onChange();
}
