/*
 * A single task with no argument and no result, so any output must go through state the job itself
 * holds.
 */
package com.drarivik.kbatterydoctor.util;

/**
 * A job run by BackgroundWorker on its own thread.
 */
public interface BackgroundJob
{
	public void run();
}
