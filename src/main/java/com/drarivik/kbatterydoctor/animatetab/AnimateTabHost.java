/*
 * Keeps an ordered list of TabSpecs, where a tab's index is its position in the list, and shows
 * one tab at a time in the tabcontent frame. setCurrentTab is the only switching path: it gets the
 * tab's window from the LocalActivityManager, swaps its decor view into the frame, slides it in
 * and then notifies the listener. setup must run before addTab, because adding the first tab
 * switches to it at once.
 */
package com.drarivik.kbatterydoctor.animatetab;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab host of AnimateTabActivity: each tab's content is a child activity started through the
 * LocalActivityManager; the new tab's view slides in from the side of the tab it replaces.
 */
public class AnimateTabHost extends LinearLayout {
	private final List<TabSpec> tabSpecs = new ArrayList<TabSpec>();
	private LocalActivityManager activityManager;
	private FrameLayout tabContent;
	private View currentView;
	/**
	 * -1 means no tab is shown yet. addTab uses it to show the first tab, and setCurrentTab uses
	 * it to skip the slide.
	 */
	private int currentTab = -1;
	private AnimateTabListener tabListener;

	public AnimateTabHost(Context context) {
		super(context);
	}

	public AnimateTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Called by AnimateTabActivity once its content is set. */
	void setup(LocalActivityManager manager) {
		activityManager = manager;
		tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
		if (tabContent == null) {
			throw new RuntimeException("Your AnimateTabHost must have a FrameLayout whose id attribute is 'android.R.id.tabcontent'");
		}
	}

	public TabSpec newTabSpec(String tag) {
		return new TabSpec(tag);
	}

	public void addTab(TabSpec spec) {
		tabSpecs.add(spec);
		// the first tab added is shown at once
		if (currentTab == -1) {
			setCurrentTab(0);
		}
	}

	public void setOnTabChangedListener(AnimateTabListener listener) {
		tabListener = listener;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public void setCurrentTabByTag(String tag) {
		// The first spec with an equal tag wins; an unknown tag changes nothing.
		for (int i = 0; i < tabSpecs.size(); i++) {
			if (tabSpecs.get(i).tag.equals(tag)) {
				setCurrentTab(i);
				return;
			}
		}
	}

	public void setCurrentTab(int index) {
		// Out-of-range and already-current indices are ignored, so the listener fires only on a
		// real change. For example, with three tabs, setCurrentTab(3) does nothing.
		if (index < 0 || index >= tabSpecs.size() || index == currentTab) {
			return;
		}
		int previousTab = currentTab;
		currentTab = index;
		TabSpec spec = tabSpecs.get(index);
		// starts the child activity or resumes it (and pauses the one shown before)
		Window window = activityManager.startActivity(spec.tag, spec.intent);
		View view = window != null ? window.getDecorView() : null;
		// The previous tab's view is removed from the frame only when the new view differs; the
		// child activity itself is left to the LocalActivityManager.
		if (currentView != null && currentView != view) {
			tabContent.removeView(currentView);
		}
		currentView = view;
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.setFocusableInTouchMode(true);
			((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			// Adding a view that already has a parent throws IllegalStateException, hence this
			// check.
			if (view.getParent() == null) {
				tabContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (previousTab != -1) {
				// Going from tab 0 to tab 2 gives fromX 1.0, so the view starts one full width to
				// the right and slides left into place. Going from tab 2 to tab 1 gives -1.0, so
				// it slides in from the left.
				float fromX = index > previousTab ? 1.0f : -1.0f;
				Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				slide.setDuration(250);
				view.startAnimation(slide);
			}
			view.requestFocus();
		}
		// The listener gets no arguments, so it must call getCurrentTab, which already holds the
		// new index.
		if (tabListener != null) {
			tabListener.onTabChanged();
		}
	}

	/** One tab: its tag, its label and the intent of its child activity. */
	public class TabSpec {
		final String tag;
		CharSequence indicator;
		Intent intent;

		TabSpec(String tag) {
			this.tag = tag;
		}

		public TabSpec setIndicator(CharSequence label) {
			indicator = label;
			return this;
		}

		public TabSpec setContent(Intent content) {
			intent = content;
			return this;
		}
	}
}
