/*
 * A GridView whose layout pass runs the normal GridView layout first and then moves every visible
 * child into a fixed grid of 6 rows and 7 columns. Neighbouring cells have a 1 px gap, and each
 * cell is sized from the measured size minus padding. The other overrides only call the
 * superclass.
 */
package com.drarivik.kbatterydoctor.chargerecord;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CalendarView extends GridView {

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void layoutChildren() {
        super.layoutChildren();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // 6行7列，格子之间留1像素间隔
        int heightChild = (measuredHeight - paddingTop - paddingBottom - 5) / 6;
        int widthChild = (measuredWidth - paddingLeft - paddingRight - 6) / 7;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The slot comes from the child's index, so a GONE child leaves its cell empty; index
            // 9 lands in row 1, column 2, at left = paddingLeft + 2 * 101 for 100 px cells.
            if (child.getVisibility() != GONE) {
                int col = i % 7;
                int row = i / 7;
                int l = paddingLeft + col * (widthChild + 1);
                int t = paddingTop + row * (heightChild + 1);
                int r = l + widthChild;
                int b = t + heightChild;
                child.layout(l, t, r, b);
            }
        }
    }

    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }

    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }
}
