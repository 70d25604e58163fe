// Stand-in for the obfuscated chart library org.a.* (no registry serves it): how the whole chart
// is drawn (series renderers, text x labels, axis range, margins, text sizes and switches).
// Only what ChargerecordInfoActivity calls; the chart view reads the fields. The library's
// constant arguments are gone from the no-argument calls, so each of them sets one switch of the
// plain chart the app shows: no legend, no pan or zoom, inside a pager, no grid, no y labels,
// y from 0, x range with half a slot on each side, spaced bars.
package org.a.c;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Holds chart-wide drawing settings in public fields that the setters only assign, add to or
 * switch, with no checks and no drawing here, so whatever draws the chart must read the fields
 * after all setup calls are made.
 */
public class d {
	public final ArrayList<f> renderers = new ArrayList<f>();
	public final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	public boolean xNumericLabels = true;
	public float labelsTextSize = 10;
	public int labelsColor = Color.LTGRAY;
	public double yAxisMax = Double.NaN;
	/** top, left, bottom, right */
	public int[] margins = new int[] { 20, 30, 10, 20 };
	public int marginsColor = Color.BLACK;
	public float legendTextSize = 12;
	public boolean showLegend = true;
	public boolean panEnabled = true;
	public boolean zoomEnabled = true;
	public boolean inScroll = false;
	public boolean showGrid = true;
	public boolean showYLabels = true;
	public boolean yFromZero = false;
	public boolean padXRange = false;
	public double barSpacing = 0;

	/** The obfuscated library's no-argument constructor (the byte only tells it apart). */
	public d(byte unused) {
	}

	public void a(f renderer) {
		renderers.add(renderer);
	}

	/** Text label drawn under x. */
	public void a(double x, String text) {
		xTextLabels.put(x, text);
	}

	/** No numeric x labels, only the text labels. */
	public void h() {
		xNumericLabels = false;
	}

	/** Label text size, in pixels. */
	public void a(float size) {
		labelsTextSize = size;
	}

	public void b(int color) {
		labelsColor = color;
	}

	/** Top of the y axis. */
	public void a(double max) {
		yAxisMax = max;
	}

	public void a(int[] topLeftBottomRight) {
		margins = topLeftBottomRight;
	}

	public void m(int color) {
		marginsColor = color;
	}

	/** Legend text size, in pixels. */
	public void b(float size) {
		legendTextSize = size;
	}

	public void E() {
		showLegend = false;
	}

	public void D() {
		panEnabled = false;
	}

	public void J() {
		zoomEnabled = false;
	}

	public void N() {
		inScroll = true;
	}

	public void G() {
		showGrid = false;
	}

	public void f() {
		showYLabels = false;
	}

	public void p() {
		yFromZero = true;
	}

	public void L() {
		padXRange = true;
	}

	public void K() {
		barSpacing = 0.5;
	}
}
