/*
 * Pet purpose codes with display text, where getValue gives the integer code and getDesc gives the
 * text. The enum offers no lookup from a code back to its constant.
 */
package com.fenvivex.network.enumtype;

import com.fenvivex.json.annotation.FieldOnly;

/**
 * Purpose codes of a pet, as in the server's purpose list. 1 (NON_SALE) has no price.
 */
public enum PetPurposeType {
    NON_SALE("非卖品", 1),
    SALE("出售", 2),
    BREEDING("配种", 3),
    BREAST_FED("寄养", 4);

    private final String desc;
    @FieldOnly
    private final int value;

    public String getDesc() {
        return desc;
    }

    public int getValue() {
        return value;
    }

    PetPurposeType(String desc, int value) {
        this.desc = desc;
        this.value = value;
    }
}
