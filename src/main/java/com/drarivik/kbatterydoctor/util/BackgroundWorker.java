/*
 * Runs an optional job and then an optional Callable on this worker's own thread. It then posts
 * exactly one Message to the given Handler, carrying messageWhat and, when a Callable was set, the
 * Callable's result.
 */
package com.drarivik.kbatterydoctor.util;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;

public final class BackgroundWorker extends Thread
{
    private Handler handler;
    private BackgroundJob job;
    private RequestMarker errorHandler;
    private int messageWhat;
    private Callable task = null;

    public BackgroundWorker(BackgroundJob job, Handler handler)
    {
        this.job = job;
        this.handler = handler;
        messageWhat = 0;
        errorHandler = null;
    }

    public static BackgroundJob createTimedJob(long millisecond)
    {
        return new SleepTask(millisecond);
    }

    /**
     * An exception from the job skips the Callable, but the Message is still built and sent with
     * obj left null. The Handler therefore cannot tell a failure apart from a Callable that
     * returned null.
     */
    public final void run()
    {
        Object obj1 = null;
        try
        {
            if(job != null)
            {
                job.run();
            }
            if(task != null)
            {
                obj1 = task.call();
            }
        }
        catch(Exception exception)
        {
            // Without an error handler the failure is only printed
            if(errorHandler == null)
            {
                exception.printStackTrace();
            }
        }

        Message message = new Message();
        message.what = messageWhat;
        if(task != null)
        {
            message.obj = obj1;
        }
        if(handler != null)
        {
            handler.sendMessage(message);
        }
    }
}
