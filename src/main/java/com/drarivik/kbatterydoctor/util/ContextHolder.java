/*
 * Immutable wrapper that carries one Context into package-private classes such as
 * CrashUploadThread.
 */
package com.drarivik.kbatterydoctor.util;

import android.content.Context;

public final class ContextHolder
{
	final Context context;
	public ContextHolder(Context context_)
	{
		context = context_;
	}
}
