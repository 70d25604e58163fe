/*
 * Holds a base URL and sends requests to it. Parameter pairs become a string through
 * DeviceUtils.buildQuery, and HttpRequestThread appends that string to the URL. Each request runs
 * on a new thread when no executor is set, and is submitted to the pool otherwise.
 */
package com.drarivik.kbatterydoctor.util;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * HTTP连接
 */
public final class HttpRequester implements RequestMarker 
{
	/** 请求地址. */
	final String url;
	/** 应用上下文 */
	private static Context appContext; 
	
	private boolean active = true;

	private ThreadPoolExecutor executor;

	/** 缓存文件. */
	private final File cacheFile;

	private HttpRequester(Context context, String url)
	{
		appContext = context.getApplicationContext();
		this.url = url;
		this.cacheFile = new File(context.getCacheDir().getAbsolutePath() + File.separatorChar + "cache.data");
	}

	/**
	 * CTOR.
	 * 
	 * @param context
	 *            the context
	 */
	public static HttpRequester create(Context context, String url)
	{
		return new HttpRequester(context, url);
	}

	/**
	 * 发起请求.
	 * 
	 * @param params
	 *            the params
	 */
	public final void post(String[][] params)
	{
		// Without a callback, failures go unreported.
		postWithCallback(params, null);
	}

	/**
	 * 发起请求.
	 * 
	 * @param params
	 *            the params
	 * @param callback
	 *            the callback
	 */
	public final void postWithCallback(String[][] params,ResponseCallback callback)
	{
		String paramsStr = DeviceUtils.buildQuery(params);
		HttpRequestThread tst = new HttpRequestThread(this, paramsStr,callback);

		// Requests are not queued or ordered; each runs independently and may finish in any order.
		if (executor == null)
		{
			tst.start();
		}
		else
		{
			executor.submit(tst);
		}
	}
}
