package com.daimajia.swipe.interfaces;

/** Stand-in for the swipe library's SwipeAdapterInterface: an adapter names the SwipeLayout id of each row. */
public interface SwipeAdapterInterface {

    int getSwipeLayoutResourceId(int position);
}
