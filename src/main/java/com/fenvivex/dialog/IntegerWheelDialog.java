/*
 * Shows a wheel of consecutive integers and reports the chosen one as an Integer. The factory
 * stores the range, title and units before startInit, whose init fills the values and their
 * display strings before running the superclass init.
 */
package com.fenvivex.dialog;

import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.IntegerWheelCallback;

public class IntegerWheelDialog extends SingleWheelDialog {

	private IntegerWheelCallback callback;

	private int from;

	private int to;

	private int length;

	private Integer[] values;

	protected IntegerWheelDialog(BaseActivity context) {
		super(context);
	}

	@Override
	protected void init() {
		// The range is inclusive: from 3 to 5 gives length 3, values 3, 4, 5 and descs "3", "4",
		// "5".
		this.length = to - from + 1;
		values = new Integer[length];
		descs = new String[length];
		for (int i = 0; i < length; i++) {
			values[i] = from + i;
			descs[i] = "" + values[i];
		}
		super.init();
	}

	@Override
	protected void onSelectItem(int position, String value) {
		callback.onSelectItem(position, values[position]);
	}

	public void setCurrentValue(int currentValue) {
		// Converts a value to a wheel index: with from 3, value 5 selects index 2.
		super.setCurrentIndex(currentValue - from);
	}

	public static IntegerWheelDialog getIntegerWheelDialog(final BaseActivity context, String title, int from, int to, String units,
			IntegerWheelCallback callback) {
		IntegerWheelDialog instance = new IntegerWheelDialog(context);
		instance.callback = callback;
		instance.title = title;
		instance.units = units;
		instance.from = from;
		instance.to = to;
		instance.startInit();
		return instance;
	}

}
