/*
 * Maps integer gender codes to constants that each carry display text and a drawable resource id,
 * which callers read through ImageResourceProvider.toImage.
 */
package com.fenvivex.network.enumtype;

import com.fenvivex.R;
import com.fenvivex.json.ImageResourceProvider;
import com.fenvivex.json.annotation.FieldOnly;
import com.fenvivex.json.annotation.InheritedMethodMarker;

import java.io.Serializable;

public enum UserGender implements ImageResourceProvider, Serializable{

    UNKNOW("未知", 3, R.drawable.transparent_bg_shape),
    MALE("男", 1, R.drawable.icon_user_male),
    FEMALE("女", 2, R.drawable.icon_user_female);

    /**
     * Scans the constants by code; UNKNOW is code 3, not 0, so an input of 3 and any unmatched
     * input such as 0 or 4 both yield UNKNOW.
     */
    @InheritedMethodMarker
    public static UserGender parse(int value) {
        UserGender testEnum[] = values();
        for (UserGender enumInstance : testEnum) {
            if (enumInstance.value == value)
                return enumInstance;
        }
        return UNKNOW;
    }

    public final String desc;
    @FieldOnly
    private final int value;
    /**
     * Drawable resource id returned by toImage.
     */
    private final int image;

    @Override
    public int toImage() {
        return image;
    }

    UserGender(String desc, int value, int image) {
        this.desc = desc;
        this.value = value;
        this.image = image;
    }
}
