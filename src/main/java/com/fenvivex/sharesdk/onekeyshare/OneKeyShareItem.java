/*
 * Holds the label, icon and click handler for one share entry.
 */
package com.fenvivex.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class OneKeyShareItem {

	public String text;
	public Bitmap icon;
	public View.OnClickListener clickListener;
}
