/*
 * Receives the tapped bottom-menu item, which must be Describable, and its position.
 */
package com.fenvivex.dialog.callback;

import com.fenvivex.cache.Describable;

/**
 *
 * 底部菜单对话框选中列表item回调
 */
public interface BottomMenuCallback <T extends Describable>{

	void onItemClick(T item, int index);
}
