/*
 * Adds a single scroll listener and vertical scrolling helpers to ScrollView. The first
 * onScrollChanged the view receives is swallowed, and each later one is forwarded with this view
 * as the source. The helpers either scroll at once or post the scroll after a delay through a new
 * Handler, and some run a PreScrollCallback just before scrolling. The positioned helpers always
 * scroll to x = 0, while the top and bottom helpers use fullScroll.
 */
package com.fenvivex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Holds at most one listener: a new one replaces the old, and null stops forwarding.
     */
    private OnScroolListener onScroolListener = null;

    /**
     * Starts true and is cleared by the first scroll change, which is never forwarded.
     */
    private boolean firstTrigger = true;

    public void setOnScroolListener(OnScroolListener onScroolListener) {
        this.onScroolListener = onScroolListener;
    }

    public interface OnScroolListener {

        public void onScrollChanged(ObservableScrollView who, int l, int t, int oldl, int oldt);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        // super runs first, so ScrollView's own handling happens even for the swallowed first
        // change.
        super.onScrollChanged(l, t, oldl, oldt);

        if (firstTrigger) {
            firstTrigger = false;
            return;
        }

        if (onScroolListener != null) {
            onScroolListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface PreScrollCallback {
        /**
         * The delayed helpers call preScroll with no arguments.
         */
        public void preScroll(Object... param);
    }

    public void scrollToYPosition(final int y) {
        scrollTo(0, y);
    }

    public void scrollToYPosition(final int y, long delay) {
        // new Handler() binds to the calling thread's Looper, so the delayed helpers must be
        // called on a thread that has one; the scroll then runs on that thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollTo(0, y);
            }
        }, delay);
    }

    /**
     * pre-do the work before every scroll action. it's implemented outside the
     * class, so you can reuse it many times.
     */
    public void scrollToYPosition(final int y, long delay, final PreScrollCallback callback) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // callback must be non-null, and preScroll runs in the same runnable just before
                // scrollTo, so its work is done by the time the scroll happens.
                callback.preScroll();
                scrollTo(0, y);
            }
        }, delay);
    }

    public void smoothScrollToYPosition(final int y) {
        // Animates to the target instead of jumping there, as scrollToYPosition does.
        smoothScrollTo(0, y);
    }

    public void smoothScrollToYPosition(final int y, long delay) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                smoothScrollTo(0, y);
            }
        }, delay);
    }

    public void smoothScrollToYPosition(final int y, long delay, final PreScrollCallback callback) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                callback.preScroll();
                smoothScrollTo(0, y);
            }
        }, delay);
    }

    public void scrollToBottom(long delay) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // fullScroll(FOCUS_DOWN) scrolls to the end of the content and may also move focus
                // to a view near the bottom.
                fullScroll(FOCUS_DOWN);
            }
        }, delay);
    }

    public void scrollToBottom(long delay, final PreScrollCallback callback) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                callback.preScroll();
                fullScroll(FOCUS_DOWN);
            }
        }, delay);
    }

    public void scrollToTop(long delay) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // fullScroll(FOCUS_UP) scrolls to the top of the content and may also move focus
                // to a view near the top.
                fullScroll(FOCUS_UP);
            }
        }, delay);
    }

    public void scrollToTop(long delay, final PreScrollCallback callback) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                callback.preScroll();
                fullScroll(FOCUS_UP);
            }
        }, delay);
    }
}
