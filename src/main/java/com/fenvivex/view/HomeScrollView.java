/*
 * A ScrollView that stops intercepting a gesture once its first child reports, through
 * ViewUtil.isDragable, that it can be dragged along the finger's movement. Each move is measured
 * from the down point, and once the child takes the gesture the decision holds until up, cancel or
 * outside. Until then, events go through ScrollView's normal interception.
 */
package com.fenvivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvivex.view.utils.ViewUtil;

public class HomeScrollView extends ObservableScrollView {
    /**
     * 上一次触碰点的X坐标
     */
    private float lastMotionX;

    /**
     * 上一次触碰点的Y坐标
     */
    private float lastMotionY;

    /**
     * True once a move has handed the gesture to the child; every new down clears it.
     */
    private boolean childHandlerMotionEvent = false;

    private MotionEvent downMotionEvent;

    public HomeScrollView(Context context) {
        super(context);
    }

    public HomeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeScrollView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        float motionX = ev.getX();
        float motionY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down records the reference point, so deltas are measured from where the
                // gesture began, not from the previous move.
                lastMotionX = motionX;
                lastMotionY = motionY;
                childHandlerMotionEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (childHandlerMotionEvent) {
                    return false;
                }
                float deltaX = motionX - lastMotionX;
                float deltaY = motionY - lastMotionY;
                // The position checked by isDragable comes from downMotionEvent when it is set,
                // otherwise from this move event.
                MotionEvent motionEvent = downMotionEvent != null ? downMotionEvent : ev;
                if (ViewUtil.isDragable(child, motionEvent.getRawX(), motionEvent.getRawY(),
                        deltaX, deltaY)) {
                    childHandlerMotionEvent = true;
                    return false;// ScrollView不拦截触摸事件;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                childHandlerMotionEvent = false;
                break;
        }

        // Events not handed to the child fall through to ScrollView's own interception logic.
        return super.onInterceptTouchEvent(ev);

    }

}
