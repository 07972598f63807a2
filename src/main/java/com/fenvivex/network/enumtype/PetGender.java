/*
 * Pet gender decoded from an integer code, together with the drawable shown for it. parse scans
 * values() in declaration order and returns the first constant whose code matches. toImage
 * supplies the drawable through ImageResourceProvider, and getValue turns a constant back into its
 * code.
 */
package com.fenvivex.network.enumtype;

import com.fenvivex.R;
import com.fenvivex.json.ImageResourceProvider;
import com.fenvivex.json.annotation.FieldOnly;
import com.fenvivex.json.annotation.InheritedMethodMarker;

public enum PetGender implements ImageResourceProvider {

    /**
     * Unknown gender, code 0; any unmatched code falls back to it in parse.
     */
    DEFAUT(0, R.drawable.transparent_bg_shape),
    MALE(1, R.drawable.icon_male),
    FEMALE(2, R.drawable.icon_female);

    @InheritedMethodMarker
    public static PetGender parse(int value) {
        for (PetGender enumInstance : values()) {
            if (enumInstance.value == value)
                return enumInstance;
        }
        // Example: parse(7) matches nothing and returns DEFAUT, whose drawable is
        // transparent_bg_shape.
        return DEFAUT;
    }

    @FieldOnly
    private final int value;
    private final int image;

    @Override
    public int toImage() {
        return image;
    }

    public int getValue() {
        return value;
    }

    PetGender(int value, int image) {
        this.value = value;
        this.image = image;
    }
}
