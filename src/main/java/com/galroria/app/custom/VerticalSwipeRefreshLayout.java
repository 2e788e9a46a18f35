/*
 * Tracks each gesture from ACTION_DOWN. Once the finger has moved horizontally past the touch slop
 * and further than vertically, it stops intercepting for the rest of that gesture, so children
 * receive horizontal drags. Otherwise SwipeRefreshLayout's own interception decides.
 */
package com.galroria.app.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves horizontal drags (banners, pagers) to its children.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;
    private float startX, startY;
    private boolean horizontalDrag;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is marked horizontal it stays so until it ends.
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // With a slop of 8, dx 20 and dy 5 count as horizontal, while dx 20 and dy 25 are
                // left to the refresh layout.
                if (dx > touchSlop && dx > dy) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared at the end of a gesture so the next one starts undecided.
                horizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
