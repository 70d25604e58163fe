// Stand-in for the obfuscated chart library org.a.* (no registry serves it): the chart view.
// Draws each series of the dataset as bars, x = 1, 2, ... with the renderer's text labels under
// them, the values over them and the settings of org.a.c.d / org.a.c.f.
package org.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

public class b_2 extends View {
	private final org.a.b.b dataset;
	private final org.a.c.d renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public b_2(Context context, org.a.b.b dataset, org.a.c.d renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		org.a.c.d r = renderer;
		int w = getWidth();
		int h = getHeight();
		int[] m = r.margins;
		paint.setStyle(Paint.Style.FILL);
		if (Color.alpha(r.marginsColor) != 0) {
			paint.setColor(r.marginsColor);
			canvas.drawRect(0, 0, w, m[0], paint);
			canvas.drawRect(0, h - m[2], w, h, paint);
			canvas.drawRect(0, 0, m[1], h, paint);
			canvas.drawRect(w - m[3], 0, w, h, paint);
		}
		float left = m[1];
		float top = m[0];
		float right = w - m[3];
		float bottom = h - m[2] - r.labelsTextSize * 1.5f;
		if (r.showLegend) {
			bottom -= r.legendTextSize * 1.5f;
		}
		if (right <= left || bottom <= top) {
			return;
		}

		// ranges: x from 1 to the longest series, y from the values (or 0) to the set top
		int count = 0;
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		int seriesCount = dataset.getSeriesCount();
		for (int s = 0; s < seriesCount; s++) {
			double[] values = dataset.getValues(s);
			count = Math.max(count, values.length);
			for (double v : values) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		if (count == 0) {
			min = 0;
			max = 1;
		}
		double yMin = r.yFromZero ? 0 : min;
		double yMax = Double.isNaN(r.yAxisMax) ? max : r.yAxisMax;
		if (yMax <= yMin) {
			yMax = yMin + 1;
		}
		double xMin = r.padXRange ? 0.5 : 1;
		double xMax = r.padXRange ? count + 0.5 : count;
		if (xMax <= xMin) {
			xMax = xMin + 1;
		}
		float xScale = (float) ((right - left) / (xMax - xMin));
		float yScale = (float) ((bottom - top) / (yMax - yMin));

		// grid and y labels at five steps
		paint.setTextSize(r.labelsTextSize);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= 4; i++) {
			double yv = yMin + (yMax - yMin) * i / 4;
			float y = bottom - (float) (yv - yMin) * yScale;
			if (r.showGrid) {
				paint.setColor(Color.argb(60, 128, 128, 128));
				canvas.drawLine(left, y, right, y, paint);
			}
			if (r.showYLabels) {
				paint.setColor(r.labelsColor);
				canvas.drawText(format(yv), left - 2, y + r.labelsTextSize / 3, paint);
			}
		}
		paint.setColor(r.labelsColor);
		canvas.drawLine(left, bottom, right, bottom, paint);

		// x labels: the text labels, else the numbers
		paint.setTextAlign(Paint.Align.CENTER);
		float labelY = bottom + r.labelsTextSize * 1.2f;
		for (Map.Entry<Double, String> label : r.xTextLabels.entrySet()) {
			double x = label.getKey();
			if (x >= xMin && x <= xMax) {
				canvas.drawText(label.getValue(), left + (float) (x - xMin) * xScale, labelY, paint);
			}
		}
		if (r.xNumericLabels) {
			for (int x = 1; x <= count; x++) {
				if (!r.xTextLabels.containsKey((double) x)) {
					canvas.drawText(String.valueOf(x), left + (float) (x - xMin) * xScale, labelY, paint);
				}
			}
		}

		// bars, the series of one x side by side
		float groupWidth = (float) (xScale * (1 - r.barSpacing));
		float barWidth = seriesCount == 0 ? 0 : groupWidth / seriesCount;
		float base = bottom - (float) (Math.max(0, yMin) - yMin) * yScale;
		for (int s = 0; s < seriesCount && s < r.renderers.size(); s++) {
			org.a.c.f sr = r.renderers.get(s);
			double[] values = dataset.getValues(s);
			for (int k = 0; k < values.length; k++) {
				float center = left + (float) (k + 1 - xMin) * xScale;
				float barLeft = center - groupWidth / 2 + s * barWidth;
				double v = Math.max(yMin, Math.min(yMax, values[k]));
				float barTop = bottom - (float) (v - yMin) * yScale;
				paint.setColor(sr.color);
				canvas.drawRect(barLeft, Math.min(barTop, base), barLeft + barWidth, Math.max(barTop, base), paint);
				if (sr.displayValues) {
					paint.setColor(sr.valuesColor);
					paint.setTextSize(sr.valuesTextSize);
					paint.setTextAlign(sr.valuesAlign);
					float tx = sr.valuesAlign == Paint.Align.LEFT ? barLeft
							: sr.valuesAlign == Paint.Align.RIGHT ? barLeft + barWidth : barLeft + barWidth / 2;
					canvas.drawText(format(values[k]), tx, Math.min(barTop, base) - 4, paint);
				}
			}
		}

		// legend: a colour square and the title of each series
		if (r.showLegend) {
			paint.setTextSize(r.legendTextSize);
			paint.setTextAlign(Paint.Align.LEFT);
			float x = left;
			float y = h - m[2] - r.legendTextSize * 0.3f;
			for (int s = 0; s < seriesCount && s < r.renderers.size(); s++) {
				paint.setColor(r.renderers.get(s).color);
				canvas.drawRect(x, y - r.legendTextSize * 0.7f, x + r.legendTextSize * 0.7f, y, paint);
				x += r.legendTextSize;
				paint.setColor(r.labelsColor);
				String title = dataset.getTitle(s);
				canvas.drawText(title, x, y, paint);
				x += paint.measureText(title) + r.legendTextSize;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A chart that pans or zooms keeps the touches (from its parent too, unless it sits in a
		// scrolling parent); otherwise they go on to the parent, e.g. the pager.
		if (renderer.panEnabled || renderer.zoomEnabled) {
			if (!renderer.inScroll && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private static String format(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}
}
