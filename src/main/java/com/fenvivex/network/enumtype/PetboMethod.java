/*
 * Ways of making a petbo, each with a display text in desc and an integer code returned by
 * getValue: PHOTO is 1 and VIDEO is 2.
 */
package com.fenvivex.network.enumtype;

import com.fenvivex.json.annotation.FieldOnly;

/**
 * How a petbo is made; its value is the request param "petboPattern".
 */
public enum PetboMethod {
    PHOTO("拍照", 1),
    VIDEO("视频", 2);

    public final String desc;
    @FieldOnly
    private final int value;

    public int getValue() {
        return value;
    }

    PetboMethod(String desc, int value) {
        this.desc = desc;
        this.value = value;
    }
}
