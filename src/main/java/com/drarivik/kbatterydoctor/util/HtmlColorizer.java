/*
 * Wraps a message in an HTML font tag colored with the given HtmlColor's hex value.
 */
package com.drarivik.kbatterydoctor.util;

/**
 * HTML颜色工具
 */
public final class HtmlColorizer {

	public static String colorize(String message ,HtmlColor color)
	{
		message = String.format("<font color=\"%s\">%s</font>", color.hex,message);

		return message;
	}

}
