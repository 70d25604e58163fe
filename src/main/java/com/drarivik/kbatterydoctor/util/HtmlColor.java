/*
 * Fixed palette whose hex strings HtmlColorizer places verbatim into an HTML font color attribute.
 */
package com.drarivik.kbatterydoctor.util;

/**
 * 颜色
 */
public enum HtmlColor {
	GreenBright("#339900"),
	Black("#000000"),
	Red("#e82213"),
	White("#EEEEEE"), 
	Orange("#e88b08"), 
	Green("#00ff00"),
	DarkGreen("#7799EE18"),
	;

	/** 16进制值. */
	public final String hex;

	HtmlColor(String hex) {
		this.hex = hex;
	}
}
