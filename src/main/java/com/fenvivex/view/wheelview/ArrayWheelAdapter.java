/*
 * Adapts an array for WheelView; a null array acts as empty.
 */
package com.fenvivex.view.wheelview;

import android.content.Context;

/**
 * Supplies a wheel with the items of an array, each shown as its toString().
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		// Out-of-range indexes and null items give empty text rather than an exception.
		return index < 0 || index >= getItemsCount() || items[index] == null ? "" : items[index].toString();
	}
}
