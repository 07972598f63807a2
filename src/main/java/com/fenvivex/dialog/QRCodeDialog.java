/*
 * Shows a centred card with a QR bitmap and a user's avatar, nickname, gender icon and optional
 * address. getInstance copies all the values into fields before startInit, and init then pushes
 * them into the views.
 */
package com.fenvivex.dialog;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.image.ImageLoader2;

public class QRCodeDialog extends BaseDialog {

	private static final Config CONFIG;

	static {
		CONFIG = new Config();
		CONFIG.setGravity(Gravity.CENTER);
	}

	private TextView userNickNameTextView;

	private ImageView userHeadImageView;

	private TextView createAddressTextView;

	private ImageView myImageView;

	private ImageView genderImageView;

	private Bitmap bitmap;

	private ImageDownloadAttach header;

	private String nickName;

	/**
	 * Holds a drawable resource id, not a code; init passes it straight to setImageResource.
	 */
	private int gender;

	private String address;

	protected QRCodeDialog(BaseActivity context) {
		super(context, CONFIG, R.layout.qrcode_dialog);
	}

	@Override
	protected void init() {
		if (header != null) {
			// The avatar is loaded through ImageLoader2 when an attachment is given; a null header
			// falls back to the bundled default user icon.
			ImageLoader2.display(getBaseActivity(), userHeadImageView, header);
		} else {
			userHeadImageView.setImageResource(R.drawable.icon_title_default_user_normal);
		}
		userNickNameTextView.setText(nickName);
		myImageView.setImageBitmap(bitmap);
		genderImageView.setImageResource(gender);
		// A null address hides its text view instead of showing an empty line.
		if (address != null) {
			createAddressTextView.setText(address);
		} else {
			createAddressTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {

		}
	}

	public static QRCodeDialog getInstance(BaseActivity context, Bitmap bitmap, ImageDownloadAttach header, String nickName, int gender, String address) {
		QRCodeDialog instance = new QRCodeDialog(context);
		instance.bitmap = bitmap;
		instance.header = header;
		instance.nickName = nickName;
		instance.gender = gender;
		instance.address = address;
		instance.startInit();
		return instance;
	}

}
