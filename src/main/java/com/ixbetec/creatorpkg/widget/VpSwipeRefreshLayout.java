/*
 * Lets horizontal drags through to child views by refusing to intercept once a move is judged
 * horizontal, while vertical drags still reach SwipeRefreshLayout's refresh handling. ACTION_DOWN
 * records the start point and resets the flag, each ACTION_MOVE measures from that point, and UP
 * or CANCEL resets the flag.
 */
package com.ixbetec.creatorpkg.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 横向拖动时不拦截事件, 交给子 View 处理
 */

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float downX, downY;
    private boolean isHorizontalDrag;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is horizontal, every later move returns false without consulting
                // the superclass, until the next down, up or cancel.
                if (isHorizontalDrag) {
                    return false;
                }
                float y = ev.getY();
                float x = ev.getX();
                float xDiff = Math.abs(x - downX);
                float yDiff = Math.abs(y - downY);
                // With a slop of 8, a move 20 px sideways and 5 px down is horizontal, while 10 px
                // sideways and 20 px down falls through to the superclass, which may start a
                // refresh.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    isHorizontalDrag = true;
                    return false;
                }
                break;
        }
        // Down, up, cancel and non-horizontal moves still reach the superclass, which needs the
        // down event to track the gesture.
        return super.onInterceptTouchEvent(ev);
    }
}
