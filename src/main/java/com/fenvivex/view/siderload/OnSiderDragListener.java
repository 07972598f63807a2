/*
 * Callback contract for drag progress and for the start and finish of opening and closing a sider,
 * each reported with its SiderPosition.
 */
package com.fenvivex.view.siderload;

import com.fenvivex.view.dragable.Dragable;

public interface OnSiderDragListener extends Dragable {

	void onSiderDragProgress(SiderPosition siderPosition, float dragOffsetRatio, int offset);

	void onSiderOpenStart(SiderPosition siderPosition);

	void onSiderOpenFinish(SiderPosition siderPosition);

	void onSiderCloseStart(SiderPosition siderPosition);

	void onSiderCloseFinish(SiderPosition siderPosition);

}
