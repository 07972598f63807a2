package com.fenvivex.util;

import java.util.Locale;

public class PinyinInitials {

    static private a.a.a.a.b formatter = new a.a.a.a.b();

    static {
        formatter.a(a.a.a.a.a_2.b);
        formatter.a(a.a.a.a.c.b);
        formatter.a(a.a.a.a.d.b);
    }

    static public String interleave(String last, String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < last.length(); ++i)
            sb.append(parts[i] + Character.toString(last.charAt(i)));
        return sb.toString();
    }

    //若为多音字，取获得的第一个拼音
    static public String[] getInitialArray(String str) {
        String[] initialArray = new String[str.length()];

        for (int i = 0; i < str.length(); i++) {
            if (Character.toString(str.charAt(i)).matches("[\u4E00-\u9FA5]+")) {
                try {
                    String[] array = a.a.a.c.a(str.charAt(i), formatter);
                    initialArray[i] = array[0];
                } catch (a.a.a.a.a.a_2 e) {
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

    static public String getInitials(String str) {
        String[] initialArray = getInitialArray(str);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < initialArray.length; ++i) {
            sb.append(initialArray[i]);
        }
        return sb.toString();
    }
}
