/*
 * Callback that receives the wheel together with its previous and new current indexes.
 */
package com.fenvivex.view.wheelview;

/**
 * Told whenever a wheel's current item changes, by the user or by setCurrentItem.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
