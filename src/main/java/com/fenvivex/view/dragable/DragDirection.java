/*
 * Lists the drag directions, with NONE meaning no direction.
 */
package com.fenvivex.view.dragable;

import android.annotation.SuppressLint;

@SuppressLint("RtlHardcoded")
public enum DragDirection {
	NONE,
	
	UP,
	DOWN,
	RIGHT,
	LEFT,
}
