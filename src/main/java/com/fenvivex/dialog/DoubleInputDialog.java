/*
 * Numeric keypad dialog that builds a decimal number key by key, keeping the typed text and its
 * parsed double side by side. Each key goes through onWidgetClick to inputNumber, inputPoint or
 * deleteNumber. Each of these derives new text and a new value and passes both to
 * setCurrentValue(String, double), which updates the display and the point key. Cancel, confirm
 * and back dismiss the dialog and report the current text and value to the callback when one is
 * set. Touches outside do not close the dialog.
 */
package com.fenvivex.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.DoubleInputCallback;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.mapper.annotation.ViewMapLongClickable;

/**
 * 
 * <b>DoubleInputDialog</b> <br>
 * 双精度清单输入框
 */
public class DoubleInputDialog extends BaseDialog {
	private static final Config CONFIG = new Config();

	static {
		CONFIG.setCanceledOnTouchOutSide(false);
	}

	private TextView titleTextView;
	private TextView valueTextView;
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
	private Button pointButton;

	@ViewMapClickable
	@ViewMapLongClickable
	private ImageButton deleteImageButton;
	private Button leftButton;
	private Button rightButton;

	private DoubleInputCallback callback;

	/**
	 * Text as typed, which may end in "."; currentValue holds its parsed value.
	 */
	private String currentDesc = "";
	private double currentValue;
	private CharSequence title;
	private CharSequence unit;
	/**
	 * Maximum digits typed after the point; 0 or less puts no limit on typing.
	 */
	private int decimalPlace;

	public static DoubleInputDialog getInstance(final BaseActivity context, DoubleInputCallback callback, CharSequence title, CharSequence unit, int decimalPlace) {
		DoubleInputDialog dialog = new DoubleInputDialog(context, callback, title, unit, decimalPlace);
		dialog.startInit();

		return dialog;
	}

	protected DoubleInputDialog(final BaseActivity context, DoubleInputCallback c, CharSequence title, CharSequence unit, int decimalPlace) {
		super(context, CONFIG, R.layout.double_input_dialog);

		this.title = title;
		this.unit = unit;
		this.callback = c;
		this.decimalPlace = decimalPlace;
	}

	@Override
	protected void init() {
		if (title != null) {
			titleTextView.setText(title);
		}

		if (unit != null) {
			valueTextView.setText("0" + unit);
		} else {
			valueTextView.setText("0");
		}
	}

	@Override
	public void onBackPressed() {
		dismiss();
		if (callback != null) {
			callback.onInputCancel(currentDesc, currentValue);
		}
	}

	/**
	 * Truncates the value to decimalPlace digits without rounding, then strips trailing zeros and
	 * a bare point. Examples: 1.256 with 2 places becomes "1.25", and 2.0 becomes "2." and then
	 * "2".
	 */
	public void setCurrentValue(double value) {
		String desc = value + "";
		int pointPosition = desc.indexOf(".");

		if (desc.length() - pointPosition - 1 > decimalPlace) {
			desc = desc.substring(0, pointPosition + 1 + decimalPlace);
		}

		// 去掉小数部分末尾的0
		int currentPosition = desc.length();

		// Scans back from the end toward the point, moving the cut before each trailing zero and
		// stopping at the first other character.
		for (int i = desc.length() - 1; i >= pointPosition; i--) {
			if (desc.charAt(i) == '0') {
				currentPosition = i;
			} else {
				break;
			}
		}

		desc = desc.substring(0, currentPosition);

		if (desc.endsWith(".")) {
			desc = desc.substring(0, desc.length() - 1);
		}

		setCurrentValue(desc, value);
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;

		titleTextView.setText(title);
	}

	public double getCurrentValue() {
		return currentValue;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton: // 输入框取消按钮
			dismiss();

			if (callback != null) {
				callback.onInputCancel(currentDesc, currentValue);
			}
			break;
		case R.id.rightButton: // 输入框确认按钮
			dismiss();

			if (callback != null) {
				callback.onInputFinish(currentDesc, currentValue);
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
		case R.id.pointButton:
			inputPoint();
			break;
		case R.id.button0:
			inputNumber(0);
			break;
		case R.id.deleteImageButton:
			deleteNumber();
			break;
		}
	}

	/**
	 * 删除一个数字
	 */
	private void deleteNumber() {
		// When one character or fewer remains, deleting resets the text to "0" and the value to 0.
		String desc = "0";
		double value = 0;

		if (currentDesc.length() > 1) {
			try {
				// Example: "1.5" becomes "1." with value 1.0, and "12." becomes "12".
				desc = currentDesc.substring(0, currentDesc.length() - 1);
				value = Double.parseDouble(desc);
			} catch (Exception e) {
				desc = "0";
				context.showToast("数字溢出");
			}
		}

		setCurrentValue(desc, value);
	}

	/**
	 * 输入小数点
	 */
	private void inputPoint() {
		// Only the integer part is kept. The point key is unclickable whenever the text has a
		// point, so a tap here starts from a whole number, e.g. 12 becomes "12.".
		String desc = (int) currentValue + "" + ".";
		setCurrentValue(desc, currentValue);
	}

	/**
	 * 设置小数点状态
	 */
	private void setPointEnable(boolean enable) {
		if (enable) {
			pointButton.setClickable(true);
			pointButton.setBackgroundResource(R.drawable.number_button_bg_selector);
		} else {
			pointButton.setClickable(false);
			pointButton.setBackgroundColor(context.getResources().getColor(R.color.divider));
		}
	}

	/**
	 * 输入一个数字
	 */
	private void inputNumber(int value) {
		String desc;
		double currentValue = 0;

		// Once decimalPlace digits follow the point, further digits are ignored; e.g. "3.5" with 1
		// place stays as it is.
		if (currentDesc.contains(".")) { // 处理小数
			int pointPosition = currentDesc.indexOf(".");

			if (decimalPlace > 0) {
				if (currentDesc.length() - pointPosition - 1 >= decimalPlace) {
					return;
				}

			}

			String left = currentDesc.substring(0, pointPosition);
			String right = "";

			if (pointPosition < currentDesc.length() - 1) {
				right = currentDesc.substring(pointPosition + 1);
			}

			desc = left + "." + right + value;
		} else if (this.currentValue == 0) { // 处理整数
			desc = value + "";
			currentValue = value;
		} else {
			desc = (int) this.currentValue + "" + value;
		}

		// If parsing fails, the text falls back to "0" and an overflow toast is shown.
		try {
			currentValue = Double.parseDouble(desc);
		} catch (Exception e) {
			desc = "0";
			context.showToast("数字溢出");
		}

		this.setCurrentValue(desc, currentValue);
	}

	/**
	 * 设置当前值
	 */
	private void setCurrentValue(String desc, double currentValue) {
		// The point key is enabled only when the text has no point, so a second point can't be
		// typed.
		this.currentDesc = desc;

		if (desc.contains(".")) {
			setPointEnable(false);
		} else {
			setPointEnable(true);
		}

		this.currentValue = currentValue;

		if (unit != null) {
			valueTextView.setText(desc + unit);
		} else {
			valueTextView.setText(desc + "");
		}
	}

	/**
	 * Long-pressing delete clears the input to "0".
	 */
	@Override
	protected boolean onWidgetLongClick(View v) {
		switch (v.getId()) {
		case R.id.deleteImageButton:
			setCurrentValue("0", 0);
			return true;
		}

		return super.onWidgetLongClick(v);
	}
}
