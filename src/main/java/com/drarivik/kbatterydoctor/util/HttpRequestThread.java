/*
 * Performs one HTTP request on its own thread: the URL is the requester's base URL with the
 * parameter string appended, and only the response code is read. A non-200 code or an I/O error
 * calls the callback's onError when a callback was given. A successful request produces no
 * callback.
 */
package com.drarivik.kbatterydoctor.util;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求线程.
 */
final class HttpRequestThread extends Thread
{
	/** 请求. */
	final HttpRequester requester;

	/** 参数. */
	private final String paramsStr;

	/** 监听. */
	private final ResponseListener listener;
	
	/** 回调. */
	private final ResponseCallback callback;
	
	HttpRequestThread(HttpRequester requester, String params, ResponseCallback callback)
	{
		this(requester, params, callback, (byte) 0);
	}

	private HttpRequestThread(HttpRequester requester, String params, ResponseCallback callback, byte reserved)
	{
		this.requester = requester;
		paramsStr = params;
		this.listener = null;
		this.callback = callback;
	}

	@Override
	public final void run()
	{
		HttpURLConnection conn = null;
		try
		{
			// A malformed result throws MalformedURLException, which is an IOException, so it also
			// reaches onError.
			URL url = new URL(requester.url + paramsStr);

			conn = (HttpURLConnection) url.openConnection();

			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				if (listener != null)
				{
				}
			}
			else
			{
				Log.w(getClass().getName(), "error!");
				if(callback != null){
					callback.onError();
				}
			}
		}
		catch (IOException e)
		{
			Log.e(getClass().getName(), e.toString());
			if(callback != null){
				callback.onError();
			}
		}
		finally
		{
			if (conn != null)
			{
				// Runs on every path, so the connection is always released.
				conn.disconnect();
			}
		}
	}
}
