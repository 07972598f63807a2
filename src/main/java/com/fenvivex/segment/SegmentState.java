/*
 * Lists the lifecycle states a segment can be in, starting at NONE.
 */
package com.fenvivex.segment;

public enum SegmentState {
    NONE,
    ATTACHED,
    SHOWING,
    HIDEN,
    STASHED,
    DETACHED,
    DESTROYED,
}
