/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not served
 * on Maven Central. It has only the members the app calls. Attached to an activity, it takes the
 * window's content into itself and holds the menu layout over it: open, the menu is shown and
 * leaves a strip of the content (the behind offset) at the right; closed, only the content is
 * shown. Dragging and fading are not modelled: it opens and closes on toggle() and showContent().
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	public static final int SLIDING_WINDOW = 0;

	/** Called when the menu opens. */
	public interface OnOpenListener {
		void onOpen();
	}

	private View menu;
	private int behindOffset;
	private OnOpenListener openListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Opening by dragging is not modelled, so the touch mode has no effect. */
	public void setTouchModeAbove(int mode) {
	}

	/** The width of content left visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		// Only setMenu reads this value, so calling this afterwards leaves the menu's margin
		// unchanged; the library applies a new offset at once.
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	/** The menu does not fade, so the degree has no effect. */
	public void setFadeDegree(float degree) {
	}

	/** Inflates the menu layout; call after setBehindOffsetRes. The menu starts hidden. */
	public void setMenu(int layoutResId) {
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = behindOffset;
		menu.setVisibility(View.GONE);
		addView(menu, params);
	}

	public View getMenu() {
		return menu;
	}

	/**
	 * Moves the window's decor content into this view, under the menu, and puts this view in its
	 * place. Only SLIDING_WINDOW is used by the app.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored here, while the library with SLIDING_CONTENT moves only the
		// content view rather than the decor's child.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content, 0);
		decor.addView(this, 0);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	/** Opens the menu when it is closed, and closes it when it is open. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			menu.setVisibility(View.VISIBLE);
			if (openListener != null) {
				openListener.onOpen();
			}
		}
	}

	/** Closes the menu back to the content. */
	public void showContent() {
		menu.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE;
	}

	/** A touch on the strip of content beside the open menu closes the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isMenuShowing() && event.getX() >= menu.getRight()) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}
}
