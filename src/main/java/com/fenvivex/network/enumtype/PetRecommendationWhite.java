/*
 * Mirrors PetRecommendationRed, with the same codes 0 to 5 and the same lookup, and differs only
 * in the drawables, so one stored level can be drawn in either style. parse scans values() in
 * order and falls back to NONE. toImage returns the drawable through ImageResourceProvider, and
 * the code itself has no getter.
 */
package com.fenvivex.network.enumtype;

import com.fenvivex.R;
import com.fenvivex.json.ImageResourceProvider;
import com.fenvivex.json.annotation.FieldOnly;
import com.fenvivex.json.annotation.InheritedMethodMarker;

/**
 * Recommendation level 0..5 (stars) of a pet, shown with white stars (pet file detail). Any other value shows no star.
 */
public enum PetRecommendationWhite implements ImageResourceProvider {
    NONE(0, R.drawable.icon_pet_file_detail_no_star),
    ONE(1, R.drawable.icon_pet_file_detail_one_star),
    TWO(2, R.drawable.icon_pet_file_detail_two_star),
    THREE(3, R.drawable.icon_pet_file_detail_three_star),
    FOUR(4, R.drawable.icon_pet_file_detail_four_star),
    FIVE(5, R.drawable.icon_pet_file_detail_five_star);

    @InheritedMethodMarker
    public static PetRecommendationWhite parse(int value) {
        for (PetRecommendationWhite enumInstance : values()) {
            if (enumInstance.value == value)
                return enumInstance;
        }
        // Example: parse(3) returns THREE inside the loop, while parse(9) reaches this line and
        // gives NONE.
        return NONE;
    }

    @FieldOnly
    private final int value;
    private final int image;

    @Override
    public int toImage() {
        return image;
    }

    PetRecommendationWhite(int value, int image) {
        this.value = value;
        this.image = image;
    }
}
