/*
 * Wires the SwipeLayout in an adapter row view to position-aware listeners. a attaches fresh
 * listeners, tags the layout with them and collects it in e; b, for a recycled view, points those
 * stored listeners at the new position.
 */
package com.daimajia.swipe.a;

import android.view.View;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

public class a_2 extends b {
    
    protected BaseAdapter a;
    public a_2(BaseAdapter adapter) {
        super(adapter);
        a = adapter;
    }
    
    public void a(View convertView, int position) {
        int resId = a(position);
        b.a_2 oocl = new b.a_2(position);
        SwipeLayout swipeLayout  = (SwipeLayout) convertView.findViewById(resId);
        if (swipeLayout == null)
            throw new IllegalStateException("can not find SwipeLayout in target view");
        
        b_2 swipeListener = new b_2(position);

        swipeLayout.addSwipeListener(swipeListener);
        swipeLayout.addOnLayoutListener(oocl);
        // The tag keyed by resId is what b later reads back, so a must run on a view before b
        // does.
        swipeLayout.setTag(resId, new c(position, swipeListener, oocl));
        e.add(swipeLayout);
    }

    public void b(View convertView, int position) {
        int resId = a(position);
        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(resId);
        if (swipeLayout == null)
            throw new IllegalStateException("can not find SwipeLayout in target view");
        c sHelper = (c) swipeLayout.getTag(resId);
        sHelper.b.a(position);
        sHelper.a.a(position);
        sHelper.c = position;
    }
}
