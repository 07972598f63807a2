/*
 * parse walks values() in declaration order and returns the constant whose code equals its
 * argument, or NONE when none does. toImage exposes the matching drawable through
 * ImageResourceProvider. The code field has no getter, so outside the enum a level is reached only
 * through parse. PetRecommendationWhite uses the same codes 0 to 5 with other drawables.
 */
package com.fenvivex.network.enumtype;

import com.fenvivex.R;
import com.fenvivex.json.ImageResourceProvider;
import com.fenvivex.json.annotation.FieldOnly;
import com.fenvivex.json.annotation.InheritedMethodMarker;

/**
 * Recommendation level 0..5 (stars) of a pet, shown with red stars. Any other value shows no star.
 */
public enum PetRecommendationRed implements ImageResourceProvider {
    NONE(0, R.drawable.icon_no_star_red),
    ONE(1, R.drawable.icon_one_star_red),
    TWO(2, R.drawable.icon_two_star_red),
    THREE(3, R.drawable.icon_three_star_red),
    FOUR(4, R.drawable.icon_four_star_red),
    FIVE(5, R.drawable.icon_five_star_red);

    @InheritedMethodMarker
    public static PetRecommendationRed parse(int value) {
        for (PetRecommendationRed enumInstance : values()) {
            if (enumInstance.value == value)
                return enumInstance;
        }
        // Example: parse(-1) and parse(6) both end here.
        return NONE;
    }

    @FieldOnly
    private final int value;
    private final int image;

    @Override
    public int toImage() {
        return image;
    }

    PetRecommendationRed(int value, int image) {
        this.value = value;
        this.image = image;
    }
}
