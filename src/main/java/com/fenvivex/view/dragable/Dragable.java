/*
 * Decides whether a drag in a direction to a new point is allowed.
 */
package com.fenvivex.view.dragable;

public interface Dragable {
	public boolean isDragable(DragDirection dragDirection, float newX, float newY);
}
