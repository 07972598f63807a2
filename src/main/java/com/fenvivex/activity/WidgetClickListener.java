/*
 * Forwards every click it receives to the activity's onWidgetClick, so subclasses handle all
 * clicks in one switch.
 */
package com.fenvivex.activity;

import android.view.View;

class WidgetClickListener implements View.OnClickListener {

	final ScaleBaseActivity activity;

	WidgetClickListener(ScaleBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.onWidgetClick(view);
	}

}
