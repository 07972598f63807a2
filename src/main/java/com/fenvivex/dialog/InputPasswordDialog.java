/*
 * Shows a password-entry dialog that outside touches do not close, built the same way:
 * getInputPasswordDialog constructs it and then calls startInit, and init hooks the dialog in as
 * its own selector callback and applies the stored title and hint. Both buttons forward the
 * PasswordEditText's current text to the InputCallback, the left one as a cancel and the right one
 * as a finish.
 */
package com.fenvivex.dialog;

import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.ForceSelectorCallback;
import com.fenvivex.dialog.callback.InputCallback;
import com.fenvivex.view.PasswordEditText;

/**
 * 密码输入框
 * 
 * 强制的输入框，点击外部不会消失，必须等待用户点击取消或确定后才返回。
 * 
 */
public class InputPasswordDialog extends AbstractSelectorDialog implements ForceSelectorCallback {

	private static final Config CONFIG;
	
	static {
		CONFIG = new Config();
		CONFIG.setCanceledOnTouchOutSide(false);
	}

	protected PasswordEditText passwordEditText;

	private TextView titleTextView;
	
	private InputCallback inputCallback;

	private CharSequence title;
	
	private CharSequence hint;

	protected Boolean isPasswordInput = false;
	
	@Override
	public void onClickRightFunction() {
		inputCallback.onInputFinish(passwordEditText.getText().toString());
	}

	@Override
	public void onClickLeftFunction() {
		inputCallback.onInputCancel(passwordEditText.getText().toString());
	}
	
	protected InputPasswordDialog(BaseActivity context, InputCallback inputCallback, CharSequence title, CharSequence hint) {
		// The cancel label is passed to the superclass ahead of the confirm label, and the
		// password layout is used in place of the plain input layout.
		super(context, CONFIG, R.layout.input_password_dialog,  "取消", "确定");
		this.inputCallback = inputCallback;
		this.title = title;
		this.hint = hint;
	}

	@Override
	protected void init() {
		// Title and hint are applied only when non-null, so a null leaves whatever the view
		// already shows.
		setCallback(this);
		if(hint != null){
			passwordEditText.setHint(hint);
		}
		if(title != null){
			titleTextView.setText(title);
		}
	}
	
	/**
	 * Stores the hint and applies it at once, keeping the field in step with what init would
	 * apply.
	 */
	public void setHint(CharSequence hint){
		this.hint = hint;
		this.passwordEditText.setHint(hint);
	}

	public void setInputText(CharSequence text){
		
	}
	
	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		titleTextView.setText(title);
	}

	public static InputPasswordDialog getInputPasswordDialog(BaseActivity context, CharSequence title, CharSequence hint, InputCallback inputCallback) {
		InputPasswordDialog instance = new InputPasswordDialog(context, inputCallback, title, hint);
		instance.startInit();
		return instance;
	}

}
