/*
 * Maps short text tags to drawable ids and turns those tags inside any text into inline images. A
 * static block fills the tag list and the drawable list, which are parallel by index, then builds
 * from them a tag-to-drawable map, a MoodModel list and one regex matching any tag. addSmileySpans
 * and containsSmileySpans scan text with that regex, getImageId looks entries up by index, and
 * every method works on the same static state, shared across all callers.
 */
package com.fenvivex.datamodel;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.fenvivex.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceMoods implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	//存放所有的表情集合包括：表情名称、表情图片id
	private static List<MoodModel> modelList;
	
	//存放所有的表情ID

	private static  List<Integer> moodResource;
	//存放所有表情的文本标识，即解码用的文本

	private static List<String> moodString;
    //表情图标与文本标识的hash映射

	private static HashMap<String, Integer> smileyMap;

    // Regular expression that matches any of the smiley texts
	private static Pattern pattern ;
	
	static {
        //定义表情的文本标识
		initialMoodName();
        //定义表情的图片id
		initialMood();
        //定义表情图片与文本标识的映射
		smileyMap = buildSmileyToRes();
		// Must run after initialMoodName, because the pattern is built from moodString;
		// buildSmileyToRes on the line before likewise needs both lists filled, and it is what
		// creates modelList.
		pattern = buildPattern();
	}
	
	/**
	 * Returns the shared static list itself, not a copy, so a change made by one caller is seen by
	 * every other.
	 */
	public static List<MoodModel> getMoodList(){
		return modelList;
	}
	public static List<Integer> getResource() {
		return moodResource;
	}

	public static List<String> getMoodString() {
		return moodString;
	}

	/**
	 * Position i here pairs with position i in initialMood, so both lists must keep the same order
	 * and length (20 each). Calling this again replaces moodString but leaves smileyMap and
	 * pattern as they were built at class load.
	 */
	public static void initialMoodName() {
		moodString = new ArrayList<String>();
		moodString.add("/发怒/");
		moodString.add("/白眼/");
		moodString.add("/哈哈/");
        moodString.add("/色色/");
		moodString.add("/流泪/");
		moodString.add("/鄙视/");
		moodString.add("/糗大了/");
		moodString.add("/晕死/");
		moodString.add("/么么哒/");
		moodString.add("/笑哭/");
		moodString.add("/偷笑/");
		moodString.add("/撇嘴/");
		moodString.add("/淘气/");
		moodString.add("/噢嘴/");
		moodString.add("/傻笑/");
		moodString.add("/拽拽的/");
		moodString.add("/惊呆/");
		moodString.add("/流汗/");
		moodString.add("/挣扎/");
		moodString.add("/难过/");
	}

	/**
	 * Drawable ids in exactly the order of the text tags in initialMoodName.
	 */
	public static void initialMood() {
		moodResource = new ArrayList<Integer>();
		moodResource.add(R.drawable.icon_expression_anger);
		moodResource.add(R.drawable.icon_expression_arrogant);
		moodResource.add(R.drawable.icon_expression_bad_smile);
		moodResource.add(R.drawable.icon_expression_colour);
		moodResource.add(R.drawable.icon_expression_cry);
		moodResource.add(R.drawable.icon_expression_despise);
		moodResource.add(R.drawable.icon_expression_embarrassing);
		moodResource.add(R.drawable.icon_expression_halo);
		moodResource.add(R.drawable.icon_expression_kiss);
		moodResource.add(R.drawable.icon_expression_laugh_to_cry);
		moodResource.add(R.drawable.icon_expression_laughing);
		moodResource.add(R.drawable.icon_expression_mouth);
		moodResource.add(R.drawable.icon_expression_naughty);
		moodResource.add(R.drawable.icon_expression_ok);
		moodResource.add(R.drawable.icon_expression_smile_fatuously);
		moodResource.add(R.drawable.icon_expression_soldier);
		moodResource.add(R.drawable.icon_expression_surprised);
		moodResource.add(R.drawable.icon_expression_sweat);
		moodResource.add(R.drawable.icon_expression_toss);
		moodResource.add(R.drawable.icon_expression_unhappy);
	}
	
	/**
	 * Checks every tag and keeps the resource of the last one containing pic_mood as a substring,
	 * so a later match overrides an earlier one; returns 0 when no tag contains it. Relies on
	 * modelList matching moodString index for index.
	 */
	public static int getImageId(String pic_mood) {
		int resId =0;
		for (int i = 0; i < moodString.size(); i++) {

			if (moodString.get(i).contains(pic_mood)) {
				resId = modelList.get(i).moodResource;
			} 
		}
		return resId;		
	}

	/**
     * Builds a regular expression from the moodString list.
     */
    private static Pattern buildPattern() {
            // size * 3 is only an initial capacity; the builder grows as each quoted tag is
            // appended.
            StringBuilder patternString = new StringBuilder(moodString.size() * 3);

            patternString.append('(');
            for (String s:moodString) {
                    // Pattern.quote makes any regex metacharacters inside a tag match literally.
                    patternString.append(Pattern.quote(s));
                    patternString.append('|');
            }
            // Replaces the trailing '|' with ')', so for tags A and B the pattern becomes
            // (quote(A)|quote(B)).
            patternString.replace(patternString.length() - 1, patternString.length(), ")");

            return Pattern.compile(patternString.toString());
    }
    
    /**
     * Overlays an ImageSpan of the mapped drawable on exactly the characters of each tag found,
     * leaving the characters themselves in place. Every match has a map entry because the pattern
     * and smileyMap both come from moodString.
     */
    public static CharSequence addSmileySpans(CharSequence text,Context mContext) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
                int resId =smileyMap.get(matcher.group());

                builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }
    
    /**
     * Returns true as soon as one tag occurs anywhere in text; no spans are built.
     */
    public static boolean containsSmileySpans(CharSequence text,Context mContext) {
    	Matcher matcher = pattern.matcher(text);
    	if(matcher.find()){
    		return true;
    	}
    	else return false;
    }
    
    /**
     * In a single pass, builds the tag-to-drawable map and modelList by pairing moodString and
     * moodResource index by index; moodResource must be at least as long as moodString.
     */
    private static HashMap<String, Integer> buildSmileyToRes() {   
		HashMap<String, Integer> emoSmileyHashMap = new HashMap<String, Integer>(moodString.size());

		modelList=new ArrayList<FaceMoods.MoodModel>();
		
		for (int i=0;i<moodString.size(); i++) {
			emoSmileyHashMap.put(moodString.get(i), moodResource.get(i));
			MoodModel model=new MoodModel();
			model.setMoodName(moodString.get(i));
			model.setMoodResource(moodResource.get(i));
			modelList.add(model);
		}
		return emoSmileyHashMap;
    } 
    
	
	/**
	 * Pairs one tag text with its drawable id; buildSmileyToRes creates one for each tag.
	 */
	public static class MoodModel implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		private String moodName;
		private int moodResource;
		
		public String getMoodName() {
			return moodName;
		}
		public void setMoodName(String moodName) {
			this.moodName = moodName;
		}
		public int getMoodResource() {
			return moodResource;
		}
		public void setMoodResource(int moodResource) {
			this.moodResource = moodResource;
		}
	}
	
}
