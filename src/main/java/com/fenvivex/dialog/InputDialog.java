/*
 * Shows a text-entry dialog that outside touches do not close, and answers through an
 * InputCallback. getInputDialog builds the instance and then calls startInit, whose init registers
 * the dialog as its own selector callback and applies any stored title and hint. The left action
 * reports a cancel and the right action reports a finish, each passing the field's current text.
 */
package com.fenvivex.dialog;

import android.widget.EditText;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.ForceSelectorCallback;
import com.fenvivex.dialog.callback.InputCallback;

/**
 * 文本输入框
 * 
 * 强制的输入框，点击外部不会消失，必须等待用户点击取消或确定后才返回。
 * 
 */
public class InputDialog extends AbstractSelectorDialog implements ForceSelectorCallback {

	private static final Config CONFIG;
	
	static {
		CONFIG = new Config();
		CONFIG.setCanceledOnTouchOutSide(false);
	}

	protected EditText editTextView;

	private TextView titleTextView;
	
	private InputCallback inputCallback;

	private CharSequence title;
	
	private CharSequence hint;

	@Override
	public void onClickRightFunction() {
		inputCallback.onInputFinish(editTextView.getText().toString());
	}

	@Override
	public void onClickLeftFunction() {
		// Cancel still passes the typed text, so the caller can keep a partial entry.
		inputCallback.onInputCancel(editTextView.getText().toString());
	}
	
	protected InputDialog(BaseActivity context, InputCallback inputCallback, CharSequence title, CharSequence hint) {
		super(context, CONFIG, R.layout.input_dialog,  "取消", "确定");
		this.inputCallback = inputCallback;
		this.title = title;
		this.hint = hint;
	}

	@Override
	protected void init() {
		// Registering itself here routes the selector's left and right clicks to the two methods
		// above.
		setCallback(this);
		if(hint != null) {
			editTextView.setHint(hint);
		}
		if(title != null) {
			titleTextView.setText(title);
		}
	}
	
	public void setHint(CharSequence hint){
		this.hint = hint;
		this.editTextView.setHint(hint);
	}
	
	public void setInputText(CharSequence text){
		this.editTextView.setText(text);
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		titleTextView.setText(title);
	}

	public static InputDialog getInputDialog(BaseActivity context, CharSequence title, CharSequence hint, InputCallback inputCallback) {
		InputDialog instance = new InputDialog(context, inputCallback, title, hint);
		instance.startInit();
		return instance;
	}

}
