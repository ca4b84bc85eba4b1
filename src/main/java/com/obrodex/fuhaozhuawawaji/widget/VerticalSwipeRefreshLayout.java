/*
 * Decides for each gesture whether the refresh layout may intercept it. ACTION_DOWN records the
 * start point and clears the flag. Each move checks, until the flag is set, whether horizontal
 * travel exceeds both the touch slop and the vertical travel. Once it is set, the rest of the
 * gesture is never intercepted and goes to the children.
 */
package com.obrodex.fuhaozhuawawaji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Pull-to-refresh that leaves sideways drags (the banner inside the list) to its children. */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean sideways;

    public VerticalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startX = ev.getX();
            startY = ev.getY();
            sideways = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !sideways) {
            float dx = Math.abs(ev.getX() - startX);
            // With a slop of 8, dx 12 and dy 5 mark the gesture sideways; dx 12 and dy 20 do not.
            sideways = dx > touchSlop && dx > Math.abs(ev.getY() - startY);
        }
        return !sideways && super.onInterceptTouchEvent(ev);
    }
}
