package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the swipe library's SwipeLayout: a swipe-to-reveal row. The last child is the surface, the first the
 * bottom view under it; dragging the surface left reveals the bottom view, and on release the row opens (surface moved
 * left by the bottom view's width) when dragged past half of that width, else closes.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Three callbacks only; the swipe library's SwipeListener also has onStartClose, onUpdate and
     * onHandRelease.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    public interface OnLayout {
        void onLayout(SwipeLayout layout);
    }

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final List<OnLayout> layoutListeners = new ArrayList<>();
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private boolean open;
    private float downX;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwipeListener(SwipeListener l) { swipeListeners.add(l); }

    public void addOnLayoutListener(OnLayout l) { layoutListeners.add(l); }

    /** notify: tell the swipe listeners (only when the row was closed). */
    public void open(boolean notify) {
        // The argument is read as notify and the surface jumps at once, unlike the library, where
        // open(boolean) and close(boolean) take smooth, animate when true and always notify.
        boolean change = !open;
        if (change && notify) for (SwipeListener l : new ArrayList<>(swipeListeners)) l.onStartOpen(this);
        open = true;
        surface().setTranslationX(-revealWidth());
        if (change && notify) for (SwipeListener l : new ArrayList<>(swipeListeners)) l.onOpen(this);
    }

    /** notify: tell the swipe listeners (only when the row was open). */
    public void close(boolean notify) {
        boolean change = open;
        open = false;
        surface().setTranslationX(0);
        if (change && notify) for (SwipeListener l : new ArrayList<>(swipeListeners)) l.onClose(this);
    }

    private View surface() { return getChildAt(getChildCount() - 1); }

    private int revealWidth() { return getChildCount() > 1 ? getChildAt(0).getWidth() : 0; }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (OnLayout l : layoutListeners) l.onLayout(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            return true;
        case MotionEvent.ACTION_MOVE:
            // Only leftward drags are handled; the library also offers other drag edges.
            float x = ev.getX() - downX - (open ? revealWidth() : 0);
            surface().setTranslationX(Math.max(-revealWidth(), Math.min(0, x)));
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (-surface().getTranslationX() > revealWidth() / 2f) open(true);
            else close(true);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
