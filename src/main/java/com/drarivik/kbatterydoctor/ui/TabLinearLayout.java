/*
 * Draws a sliding underline beneath one child of a horizontal tab row. setIndex records the
 * 1-based tab and animates indicatorLeft from its current value to that child's left edge,
 * invalidating on every frame. dispatchDraw paints the bar after the children, so it sits on top
 * of them. onLayout snaps the bar to the selected child whenever no animation is running. The
 * listener is static, so every instance reports to the one listener set last.
 */
package com.drarivik.kbatterydoctor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * The tab bar: its children are the tab buttons, and a bar under the selected one slides to
 * the tab given to setIndex (1 = first tab). When the bar has arrived the scroll-over listener
 * is told.
 */
public class TabLinearLayout extends LinearLayout {
	public interface ScrollOverListener {
		void onScroolOver();
	}

	private static ScrollOverListener scrollOverListener;
	private final Paint indicatorPaint = new Paint();
	/**
	 * 1-based: index 1 means getChildAt(0).
	 */
	private int index = 1;
	/** Left edge of the indicator, in pixels; follows the animation. */
	private float indicatorLeft;
	private ValueAnimator animator;

	public TabLinearLayout(Context context) {
		this(context, null);
	}

	public TabLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicatorPaint.setColor(context.getResources().getColor(R.color.tab_pressed_font_color));
		setWillNotDraw(false);
	}

	public static void setScrollOverListener(ScrollOverListener listener) {
		scrollOverListener = listener;
	}

	public void setIndex(int newIndex) {
		index = newIndex;
		// For example, setIndex(3) targets the third child, getChildAt(2). An index past the last
		// child gives null.
		View target = getChildAt(newIndex - 1);
		if (animator != null) {
			// A running slide is cancelled so that two animations never write indicatorLeft at
			// once. The cancel flag below keeps that slide from reporting arrival.
			animator.cancel();
		}
		if (target == null || getWidth() == 0) {
			// not laid out yet: the bar is placed on the next layout
			notifyScrollOver();
			return;
		}
		// Starts from wherever the bar is now, so a tap during a slide carries on from mid-way
		// instead of jumping.
		animator = ValueAnimator.ofFloat(indicatorLeft, target.getLeft());
		// 200 ms per slide, whatever the distance.
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				indicatorLeft = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// A flag for each animation: onAnimationEnd also runs after a cancel, and this flag
			// keeps a cancelled slide from reporting arrival.
			private boolean cancelled;

			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					notifyScrollOver();
				}
			}
		});
		animator.start();
	}

	private static void notifyScrollOver() {
		if (scrollOverListener != null) {
			scrollOverListener.onScroolOver();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View target = getChildAt(index - 1);
		// A running animation owns indicatorLeft. Snapping it here in the middle of a slide would
		// make the bar jump.
		if (target != null && (animator == null || !animator.isRunning())) {
			indicatorLeft = target.getLeft();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View target = getChildAt(index - 1);
		if (target != null) {
			// 4 dp thick. On a density-2.0 screen that is 8 px, measured up from the bottom edge.
			float height = 4 * getResources().getDisplayMetrics().density;
			// The bar takes the selected tab's width, even while it slides away from a tab of a
			// different width.
			canvas.drawRect(indicatorLeft, getHeight() - height, indicatorLeft + target.getWidth(), getHeight(), indicatorPaint);
		}
	}
}
