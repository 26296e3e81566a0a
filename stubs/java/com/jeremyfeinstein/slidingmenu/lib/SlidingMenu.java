// Stand-in for the SlidingMenu library, written here: only the members this app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Wraps an activity's content view and shows a left menu over it. The menu is shown and hidden
 * only through showMenu() and showContent(); there is no swipe handling or animation.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final View dim;
    private final LinearLayout menuRow;
    private final FrameLayout menuHolder;
    private final View shadow;
    private int behindOffset;
    private float fadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        dim = new View(context);
        dim.setBackgroundColor(Color.BLACK);
        dim.setVisibility(GONE);
        dim.setOnClickListener(v -> showContent());
        addView(dim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuRow = new LinearLayout(context);
        menuRow.setOrientation(LinearLayout.HORIZONTAL);
        menuRow.setVisibility(GONE);
        menuHolder = new FrameLayout(context);
        menuHolder.setClickable(true); // touches on the menu do not reach the content below
        menuRow.addView(menuHolder, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        shadow = new View(context);
        menuRow.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(menuRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Only LEFT is supported. */
    public void setMode(int mode) {
    }

    /** Swiping is not supported; the menu opens only through showMenu(). */
    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        shadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    /** The secondary shadow belongs to a right menu, which this stand-in does not have. */
    public void setSecondaryShadowDrawable(int resId) {
    }

    /** Width of the content left visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** Darkening of the content while the menu is open, 0 (none) to 1 (black). */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** Moves the activity's content views into this view and puts this view in their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; content.getChildCount() > 0; i++) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child, i, child.getLayoutParams());
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menuHolder, false));
    }

    public void setMenu(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        menuHolder.removeAllViews();
        menuHolder.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        menuHolder.getLayoutParams().width = Math.max(0, width - behindOffset);
        menuHolder.requestLayout();
        dim.setAlpha(fadeDegree);
        dim.setVisibility(VISIBLE);
        menuRow.setVisibility(VISIBLE);
    }

    public void showContent() {
        menuRow.setVisibility(GONE);
        dim.setVisibility(GONE);
    }
}
