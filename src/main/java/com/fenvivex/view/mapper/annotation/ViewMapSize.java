package com.fenvivex.view.mapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Every attribute defaults to 0, which the attribute docs call adaptive, so an unset attribute
 * leaves that size alone. Each of width, height, max width, max height, min width and min height
 * can be given four ways: a share of screen width, a share of screen height, px (int) or dp
 * (float). Per the docs, 1 means the full screen size, so 0.5 as a share of screen width on a 1080
 * px wide screen would give 540 px. Negative shares have a separate meaning in the docs. Which
 * attribute wins when several are set is not fixed here.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewMapSize {
	/**
	 * 设置宽度（根据屏幕的百分比）
	 * <ul>
	 * <li>大于0（1），等于屏幕宽度</li>
	 * <li>等于0，自适应（默认）</li>
	 * <li>小于0（-1），等于大哥View的宽度</li>
	 * </ul>
	 */
	public float widthScreenWidthUnit() default 0;

	/**
	 * 设置宽度（根据屏幕的百分比）
	 * <ul>
	 * <li>大于0（1），等于屏幕高度</li>
	 * <li>等于0，自适应（默认）</li>
	 * <li>小于0（-1），等于大哥View的高度</li>
	 * </ul>
	 */
	public float widthScreenHeightUnit() default 0;

	/**
	 * 设置宽度（px像素）
	 */
	public int widthPx() default 0;

	/**
	 * 设置宽度（dp像素）
	 */
	public float widthDp() default 0;
	
	/**
	 * 设置高度（根据屏幕的百分比）
	 * <ul>
	 * <li>大于0（1），等于屏幕宽度</li>
	 * <li>等于0，自适应（默认）</li>
	 * <li>小于0（-1），等于大哥View的宽度</li>
	 * </ul>
	 * */
	public float heightScreenWidthUnit() default 0;
	
	/**
	 * 设置高度（根据屏幕的百分比）
	 * <ul>
	 * <li>大于0（1），等于屏幕高度</li>
	 * <li>等于0，自适应（默认）</li>
	 * <li>小于0（-1），等于大哥View的高度</li>
	 * </ul>
	 */
	public float heightScreenHeightUnit() default 0;
	
	/**
	 * 设置高度（px像素）
	 * */
	public int heightPx() default 0;
	/**
	 * 设置高度（dp像素）
	 * */
	public float heightDp() default 0;
	
	/**
	 * 限制宽度（根据屏幕的百分比）
	 * <ul>
	 * <li>大于0（1），等于屏幕宽度</li>
	 * <li>等于0，自适应（默认）</li>
	 * <li>小于0（-1），等于大哥View的宽度</li>
	 * </ul>
	 */
	public float maxWidthScreenWidthUnit() default 0;

	/**
	 * 限制宽度（根据屏幕的百分比）
	 * <ul>
	 * <li>大于0（1），等于屏幕高度</li>
	 * <li>等于0，自适应（默认）</li>
	 * <li>小于0（-1），等于大哥View的高度</li>
	 * </ul>
	 */
	public float maxWidthScreenHeightUnit() default 0;

	/**
	 * 限制宽度（px像素）
	 */
	public int maxWidthPx() default 0;

	/**
	 * 限制宽度（dp像素）
	 */
	public float maxWidthDp() default 0;
	
	/**
	 * 限制高度（根据屏幕的百分比）
	 * <ul>
	 * <li>大于0（1），等于屏幕宽度</li>
	 * <li>等于0，自适应（默认）</li>
	 * <li>小于0（-1），等于大哥View的宽度</li>
	 * </ul>
	 * */
	public float maxHeightScreenWidthUnit() default 0;
	
	/**
	 * 限制高度（根据屏幕的百分比）
	 * <ul>
	 * <li>大于0（1），等于屏幕高度</li>
	 * <li>等于0，自适应（默认）</li>
	 * <li>小于0（-1），等于大哥View的高度</li>
	 * </ul>
	 */
	public float maxHeightScreenHeightUnit() default 0;
	
	/**
	 * 限制高度（px像素）
	 * */
	public int maxHeightPx() default 0;
	/**
	 * 限制高度（dp像素）
	 * */
	public float maxHeightDp() default 0;
	
	/**
	 * 最小宽度（根据屏幕的百分比）
	 * <ul>
	 * <li>大于0（1），等于屏幕宽度</li>
	 * <li>等于0，自适应（默认）</li>
	 * <li>小于0（-1），等于大哥View的宽度</li>
	 * </ul>
	 */
	public float minWidthScreenWidthUnit() default 0;
	
	/**
	 * 最小宽度（根据屏幕的百分比）
	 * <ul>
	 * <li>大于0（1），等于屏幕高度</li>
	 * <li>等于0，自适应（默认）</li>
	 * <li>小于0（-1），等于大哥View的高度</li>
	 * </ul>
	 */
	public float minWidthScreenHeightUnit() default 0;
	/**
	 * 最小宽度（px像素）
	 */
	public int minWidthPx() default 0;
	/**
	 * 最小宽度（dp像素）
	 */
	public float minWidthDp() default 0;
	
	/**
	 * 最小高度（根据屏幕的百分比）
	 * <ul>
	 * <li>大于0（1），等于屏幕宽度</li>
	 * <li>等于0，自适应（默认）</li>
	 * <li>小于0（-1），等于大哥View的宽度</li>
	 * </ul>
	 * */
	public float minHeightScreenWidthUnit() default 0;
	
	/**
	 * 最小高度（根据屏幕的百分比）
	 * <ul>
	 * <li>大于0（1），等于屏幕高度</li>
	 * <li>等于0，自适应（默认）</li>
	 * <li>小于0（-1），等于大哥View的高度</li>
	 * </ul>
	 */
	public float minHeightScreenHeightUnit() default 0;
	
	/**
	 * 最小高度（px像素）
	 * */
	public int minHeightPx() default 0;
	
	/**
	 * 最小高度（dp像素）
	 * */
	public float minHeightDp() default 0;
}
