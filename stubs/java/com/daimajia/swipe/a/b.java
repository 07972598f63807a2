package com.daimajia.swipe.a;

import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the swipe library's SwipeItemMangerImpl (single mode), under the names a_2 calls: keeps at most one
 * row of the adapter open. a(position) = getSwipeLayoutId, e = the rows set up; nested a_2 = OnLayoutListener,
 * b_2 = SwipeMemory, c = ValueBox, each a(position) = setPosition.
 */
public abstract class b {

    private final BaseAdapter adapter;
    private int openPosition = -1;
    protected Set<SwipeLayout> e = new HashSet<>();

    public b(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /** The adapter must implement SwipeAdapterInterface. */
    public int a(int position) {
        return ((SwipeAdapterInterface) adapter).getSwipeLayoutResourceId(position);
    }

    private void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : e) if (s != layout) s.close(true);
    }

    /** Re-applies the remembered state when a row is laid out (rows are reused for other positions). */
    public class a_2 implements SwipeLayout.OnLayout {
        private int position;

        public a_2(int position) { this.position = position; }

        public void a(int position) { this.position = position; }

        @Override
        public void onLayout(SwipeLayout v) {
            if (openPosition == position) v.open(false);
            else v.close(false);
        }
    }

    /** Remembers which position is open; opening one row closes the others. */
    public class b_2 implements SwipeLayout.SwipeListener {
        private int position;

        public b_2(int position) { this.position = position; }

        public void a(int position) { this.position = position; }

        @Override
        public void onStartOpen(SwipeLayout layout) { closeAllExcept(layout); }

        @Override
        public void onOpen(SwipeLayout layout) { openPosition = position; }

        @Override
        public void onClose(SwipeLayout layout) { if (openPosition == position) openPosition = -1; }
    }

    /** What a row's SwipeLayout is tagged with: its two listeners and its position. */
    public class c {
        public a_2 a;
        public b_2 b;
        public int c;

        public c(int position, b_2 swipeMemory, a_2 onLayoutListener) {
            this.c = position;
            this.b = swipeMemory;
            this.a = onLayoutListener;
        }
    }
}
