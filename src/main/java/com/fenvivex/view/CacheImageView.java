/*
 * Plain ImageView subclass built from code only, since it has no AttributeSet constructor.
 */
package com.fenvivex.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView used for the advertisement pages; images reach it through the image loaders.
 */
public class CacheImageView extends ImageView {

	public CacheImageView(Context context) {
		super(context);
	}
}
