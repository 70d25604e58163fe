// Stand-in for the obfuscated chart library org.a.* (no registry serves it): how one series is
// drawn. Only what ChargerecordInfoActivity calls; the chart view reads the fields.
package org.a.c;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stores one series' bar colour and value-text settings in public fields; each setter only assigns
 * its argument, without checks.
 */
public class f {
	public int color = Color.BLUE;
	public int valuesColor = Color.WHITE;
	public Paint.Align valuesAlign = Paint.Align.CENTER;
	public boolean displayValues = false;
	public float valuesTextSize = 10;

	/** Bar colour. */
	public void a(int color) {
		this.color = color;
	}

	/** Colour of the value written over each bar. */
	public void b(int color) {
		valuesColor = color;
	}

	/** Alignment of the value text. */
	public void a(Paint.Align align) {
		valuesAlign = align;
	}

	/** Writes each value over its bar. */
	public void d() {
		displayValues = true;
	}

	/** Size of the value text, in pixels. */
	public void a(float size) {
		valuesTextSize = size;
	}
}
