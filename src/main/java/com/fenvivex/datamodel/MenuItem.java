package com.fenvivex.datamodel;

import com.fenvivex.cache.Describable;

/**
 * 菜单项
 */
public interface MenuItem extends Describable {

	/**
	 * 获取菜单项的图标
	 */
	public int getIconId();
}
