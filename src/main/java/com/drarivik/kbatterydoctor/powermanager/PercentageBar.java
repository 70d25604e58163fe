/*
 * Wraps another drawable and shows only part of it by resizing it. On each draw the inner bar's
 * bounds are set to the filled part, and alpha and color filter are passed through to the bar.
 */
package com.drarivik.kbatterydoctor.powermanager;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A gauge: draws bar over percent% of its bounds' width, from the left.
 */
public class PercentageBar extends Drawable {
    public Drawable bar;
    public double percent;

    public void setPercent(double percent) {
        this.percent = percent;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bar == null) {
            return;
        }
        Rect bounds = getBounds();
        // percent is clamped to 0-100 first. With bounds 200 px wide, 37.5 gives 75 px, 120 gives
        // 200 px and -5 gives 0.
        int width = (int) (bounds.width() * Math.max(0, Math.min(percent, 100)) / 100);
        bar.setBounds(bounds.left, bounds.top, bounds.left + width, bounds.bottom);
        bar.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        if (bar != null) {
            bar.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (bar != null) {
            bar.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
