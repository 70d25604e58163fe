/*
 * BackgroundJob that blocks its running thread for a fixed number of milliseconds; an interrupt
 * ends the sleep early and is only printed.
 */
package com.drarivik.kbatterydoctor.util;

/**
 * 睡眠任务
 */
final class SleepTask implements BackgroundJob
{
	/** 睡眠时间 */
	private long sleepMillis;

	/**
	 * Instantiates a new sleep task.
	 * 
	 * @param sleepMillis
	 *            the sleep time
	 */
	public SleepTask(long sleepMillis)
	{
		this.sleepMillis = sleepMillis;
	}

	/**
	 * 睡眠.
	 */
	@Override
	public final void run()
	{
		try
		{
			Thread.sleep(sleepMillis);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
