/*
 * Builds an integer from a ten-key pad with a delete key, showing it with an optional unit suffix.
 * Digit and delete clicks rewrite currentValue through setCurrentValue, which also refreshes the
 * display, and a long press on delete clears it. The left button and the back key both dismiss and
 * report a cancel, while the right button dismisses and reports a finish, each passing the current
 * value.
 */
package com.fenvivex.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.IntegerInputCallback;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.mapper.annotation.ViewMapLongClickable;

public class IntegerInputDialog extends BaseDialog {

	private static final Config CONFIG;

	static {
		CONFIG = new Config();
		CONFIG.setCanceledOnTouchOutSide(false);
	}

	private IntegerInputCallback callback;

	private Button button1;

	private Button button2;

	private Button button3;

	private Button button4;

	private Button button5;

	private Button button6;

	private Button button7;

	private Button button8;

	private Button button9;

	private Button button0;

	@ViewMapClickable
	@ViewMapLongClickable
	private ImageButton deleteImageButton;

	private TextView valueTextView;

	private TextView titleTextView;

	/**
	 * Starts at 0, matching the "0" that init displays.
	 */
	private int currentValue;
	
	private CharSequence title;
	
	private CharSequence unit;
	
	private Button leftButton;
	
	private Button rightButton;
	
	public static IntegerInputDialog getInstance(final BaseActivity context, IntegerInputCallback callback, CharSequence title, CharSequence unit) {
		IntegerInputDialog instance = new IntegerInputDialog(context, callback, title, unit);
		instance.startInit();
		return instance;
	}

	protected IntegerInputDialog(BaseActivity context, IntegerInputCallback callback, CharSequence title, CharSequence unit) {
		super(context, CONFIG, R.layout.integer_input_dialog);
		this.title = title;
		this.unit = unit;
		this.callback = callback;
	}
	
	@Override
	protected void init() {
		if(title != null){
			titleTextView.setText(title);
		}
		if(unit != null){
			valueTextView.setText("0" + unit);
		}else{
			valueTextView.setText("0");
		}
	}

	@Override
	public void onBackPressed() {
		// The dialog is dismissed before the callback runs, and the back key counts as a cancel,
		// not a finish.
		dismiss();
		if (callback != null) {
			callback.onInputCancel(getCurrentValue());
		}
	}
	
	public void setCurrentValue(int currentValue) {
		this.currentValue = currentValue;
		// The unit is appended with no separator, e.g. value 25 with unit "kg" shows "25kg".
		if(unit != null){
			valueTextView.setText("" + this.currentValue + unit);
		}else{
			valueTextView.setText("" + this.currentValue);
		}
	}
	
	@Override
	public void setTitle(CharSequence title){
		this.title = title;
		titleTextView.setText(title);
	}

	public int getCurrentValue() {
		return currentValue;
	}

	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
		case R.id.leftButton:
			dismiss();
			if (callback != null) {
				callback.onInputCancel(getCurrentValue());
			}
			break;

		case R.id.rightButton:
			dismiss();
			if (callback != null) {
				callback.onInputFinish(getCurrentValue());
			}
			break;

		case R.id.button1:
			inputNumber(1);
			break;

		case R.id.button2:
			inputNumber(2);
			break;

		case R.id.button3:
			inputNumber(3);
			break;

		case R.id.button4:
			inputNumber(4);
			break;

		case R.id.button5:
			inputNumber(5);
			break;

		case R.id.button6:
			inputNumber(6);
			break;

		case R.id.button7:
			inputNumber(7);
			break;

		case R.id.button8:
			inputNumber(8);
			break;

		case R.id.button9:
			inputNumber(9);
			break;

		case R.id.button0:
			inputNumber(0);
			break;

		case R.id.deleteImageButton:
			deleteNumber();
			break;

		default:
			break;
		}
	}

	/**
	 * Drops the last decimal digit by trimming the string form: 123 becomes "12" and then 12.
	 * Values under 10, including any negative value, become 0.
	 */
	private void deleteNumber() {
		int value = 0;
		if (currentValue >= 10) {
			try {
				String s = "" + currentValue;
				value = Integer.parseInt(s.substring(0, s.length() - 1));
			} catch (Exception e) {
				context.showToast("数字溢出");
			}
		}
		setCurrentValue(value);
	}

	/**
	 * Appends a digit by string concatenation: 12 followed by 3 gives "123", i.e. 123. From 0 the
	 * digit replaces the value, so leading zeros never build up. Past Integer.MAX_VALUE parseInt
	 * throws; e.g. 214748364 followed by 8 gives "2147483648", which shows the overflow toast and
	 * resets the value to 0.
	 */
	private void inputNumber(int number) {
		int value = number;
		if (currentValue != 0) {
			try {
				value = Integer.parseInt("" + currentValue + number);
			} catch (Exception e) {
				context.showToast("数字溢出");
				value = 0;
			}
		}
		setCurrentValue(value);
	}

	@Override
	protected boolean onWidgetLongClick(View view) {
		// A long press on delete clears the value to 0 at once; other views fall back to the
		// superclass handling and return its result.
		boolean handled = true;
		switch (view.getId()) {
		case R.id.deleteImageButton:
			setCurrentValue(0);
			break;

		default:
			handled = super.onWidgetLongClick(view);
			break;
		}
		return handled;
	}

}
