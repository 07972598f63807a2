/*
 * Keeps a Chinese string with its pinyin forms, plus one highlight flag per character for
 * HighLightTextView. Either initString must run before the highlight getters are used, since
 * setShowText sizes showText and colorState from keyString. Subclasses choose their colors by
 * overriding the two protected color hooks.
 */
package com.fenvivex.datamodel;

import com.fenvivex.R;
import com.fenvivex.util.PinyinInitials;
import com.fenvivex.view.HighLightTextView;

import java.io.Serializable;
import java.util.Locale;

public class KeyStringAndHighLightData implements HighLightTextView.HighLightText,Serializable{
	
	private static final int normalColor=R.color.text;
	private static final int highLightColor=R.color.red;
	
	protected String keyString;//完整的汉字字符串
	private String firstPinyinHead;//拼音首字母，大写
	private String pinyin;
	private String pinyinComplexString;//拼音的组合字符串
	private char[] showText;//用于逐个显示字符
	private boolean[] colorState;//对应字符串各个字符颜色状态 false普通颜色  true高亮颜色
	private String[] pinyinStringArray;
	
	/**
	 * 初始化汉字数据并将汉字转换为拼音
	 * @param keyString 汉字字符串
	 */
	protected void initString(String keyString){
		this.keyString = keyString;
		pinyin = PinyinInitials.getInitials(keyString);
		pinyinStringArray = PinyinInitials.getInitialArray(keyString);
		pinyinComplexString = PinyinInitials.interleave(keyString, pinyinStringArray);
		// Takes the first letter of the first pinyin piece and upper-cases it, so that piece must
		// be non-empty. A piece starting with 'z' gives "Z"; one starting with a digit fails the
		// [A-Z] check and becomes "#".
		firstPinyinHead = pinyinStringArray[0].substring(0, 1).toUpperCase(Locale.getDefault());
		if (!firstPinyinHead.matches("[A-Z]")) {
			firstPinyinHead = "#";
		}
		setShowText();
	}
	
	/**
	 * 使用已转换好的拼音数据初始化，不再作汉字转换拼音操作
	 * @param keyString 汉字字符串
	 */
	protected void initString(String keyString,String pinyin,String pinyinComplexString,String firstPinyinHead,String[] pinyinStringArray){
		// Stores the caller's precomputed values as given, with no check that they agree with
		// keyString; only showText and colorState are rebuilt.
		this.keyString = keyString;
		this.pinyin = pinyin;
		this.firstPinyinHead=firstPinyinHead;
		this.pinyinComplexString=pinyinComplexString;
		this.pinyinStringArray=pinyinStringArray;
		setShowText();
	}

	/**
	 * Allocates both arrays at keyString's length, so index i in each refers to character i; every
	 * flag starts false, meaning the normal color.
	 */
	private void setShowText(){
		int len = this.keyString.length();
		colorState = new boolean[len];
		for(int i = 0;i<len;i++){
			colorState[i] = false;
		}
		showText = new char[len];
		for(int i=0;i<len;i++){
			showText[i] = this.keyString.charAt(i);
		}
	}
	
	/**获取完整的汉字字符串*/
	public String getKeyString(){
		return keyString;
	}
	
	/**获取拼音首字母*/
	public String getFirstPinyinHead(){
		return firstPinyinHead;
	}
	
	/**获取拼音*/
	public String[] getPinyinArray(){
		return pinyinStringArray;
	}
	
	@Override
	public boolean[] getColorState() {
		// Returns the live array, not a copy, so flags a caller sets stay until resetColorState
		// clears them.
		return colorState;
	}

	@Override
	public char[] getShowText() {
		return showText;
	}
	
	@Override
	public void resetColorState() {
		// Clears the flags in place, keeping the same array and length.
		for(int i=0;i<colorState.length;i++){
			colorState[i] = false;
		}
	}

	@Override
	public int getNormalColor() {
		// A zero from the hook means unset and selects R.color.text; a non-zero resource id from a
		// subclass takes precedence.
		return getMyNormalColor()==0?KeyStringAndHighLightData.normalColor:getMyNormalColor();
	}

	@Override
	public int getHighLightColor() {
		return getMyHighLightColor()==0?KeyStringAndHighLightData.highLightColor:getMyHighLightColor();
	}

	/**记得设置值，否则将取得默认值*/
	protected int getMyNormalColor() {
		// Returns 0 so that the default color applies; a subclass overrides this to supply its
		// own.
		return 0;
	}

	/**记得设置值，否则将取得默认值*/
	protected int getMyHighLightColor() {
		return 0;
	}
	/**返回拼音的组合字符串*/
	public String getPinyinComplexString() {
		return pinyinComplexString;
	}

	public String getPinyin() {
		return pinyin;
	}

}
