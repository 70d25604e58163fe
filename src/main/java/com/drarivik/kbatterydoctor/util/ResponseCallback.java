/*
 * HttpRequestThread calls onError on a non-200 response or an I/O failure.
 */
package com.drarivik.kbatterydoctor.util;

public interface ResponseCallback {
	/**
	 * 返回错误
	 */
	public void onError();
}
