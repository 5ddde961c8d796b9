package com.jalderix.lo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The activity's content: the engine's view fills it, and other views such as a WebView are placed
 * over it in pixels.
 */
public class LoLayout extends FrameLayout {

    public LoLayout(Context context) {
        super(context);
    }

    public void addChild(View child) {
        addView(child);
    }

    public void removeChild(View child) {
        // removeView does nothing for a view that is not a child.
        removeView(child);
    }

    public void setChildBounds(View child, int x, int y, int w, int h) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);
        lp.leftMargin = x;
        lp.topMargin = y;
        child.setLayoutParams(lp);
    }
}
