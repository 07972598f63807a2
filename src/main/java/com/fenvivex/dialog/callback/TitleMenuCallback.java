/*
 * TitleMenuDialog calls this after dismissing, passing the tapped item and its position.
 */
package com.fenvivex.dialog.callback;

import com.fenvivex.datamodel.MenuItem;

/**
 *
 * title menu 对话框item点击回调
 */
public interface TitleMenuCallback<T extends MenuItem> {
	
	void onItemClick(T item, int index);

}
