/*
 * Maps each character of a string to a lowercase key. Chinese characters in the basic range give
 * their first toneless pinyin reading, ASCII letters give themselves and everything else gives
 * "#". getInitials joins those keys, and interleave puts each entry of a key array in front of the
 * matching character of a string. The shared formatter is configured once in the static block,
 * before any call.
 */
package com.fenvivex.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

public class PinyinInitials {

    static private HanyuPinyinOutputFormat formatter = new HanyuPinyinOutputFormat();

    static {
        formatter.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        formatter.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // With WITH_V the vowel ü is written as v, e.g. lü comes out as lv.
        formatter.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    static public String interleave(String last, String[] parts) {
        StringBuilder sb = new StringBuilder();
        // parts needs at least last.length() entries. For example, parts {"a","b"} with last "xy"
        // gives "axby".
        for (int i = 0; i < last.length(); ++i)
            sb.append(parts[i] + Character.toString(last.charAt(i)));
        return sb.toString();
    }

    //若为多音字，取获得的第一个拼音
    static public String[] getInitialArray(String str) {
        String[] initialArray = new String[str.length()];

        for (int i = 0; i < str.length(); i++) {
            // Only U+4E00 to U+9FA5 count here; ideographs outside that range get "#".
            if (Character.toString(str.charAt(i)).matches("[\u4E00-\u9FA5]+")) {
                try {
                    String[] array = PinyinHelper.toHanyuPinyinStringArray(str.charAt(i), formatter);
                    initialArray[i] = array[0];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // On a format error the entry stays null, and getInitials then appends "null".
                    Logger.printStackTrace(e);
                }
            }
            else if(Character.toString(str.charAt(i)).matches("[a-zA-Z]")){
                initialArray[i] = Character.toString(str.toLowerCase(Locale.getDefault()).charAt(i));
            }else {
                initialArray[i] = "#";
            }
        }
        return initialArray;
    }

    /**
     * Joins the full readings, not only their first letters: "张a1" gives "zhanga#".
     */
    static public String getInitials(String str) {
        String[] initialArray = getInitialArray(str);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < initialArray.length; ++i) {
            sb.append(initialArray[i]);
        }
        return sb.toString();
    }
}
