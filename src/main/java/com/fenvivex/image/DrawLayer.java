/*
 * Selects which layer of a view receives a loaded image.
 */
package com.fenvivex.image;

/**
 * 图片在控件（View）上的绘制层级。
 */
public enum DrawLayer {
	BACKGROUND,
	/**
	 * Only an ImageView gets its image set; other views get a background.
	 */
	FOREGROUND
}
