/*
 * Callback contract letting a download report byte progress and request cancellation.
 */
package com.drarivik.kbatterydoctor.update;

public abstract interface DownloadListener
{

    public abstract void onProgress(long downloaded, long total);

    public abstract boolean shouldContinue();
}
