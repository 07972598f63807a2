/*
 * Petbo kinds with display text from getDesc and a code from getValue. The codes run from 0 to 3
 * in declaration order, so each constant's ordinal() equals its code.
 */
package com.fenvivex.network.enumtype;

import com.fenvivex.json.annotation.FieldOnly;

/**
 * Kind of a petbo; its value is the request param "petboType". ALL (0) asks for every kind.
 */
public enum PetboType {
    ALL("全部宠博", 0),
    NORMAL("普通宠博", 1),
    LABEL("标签宠博", 2),
    HEALTH("保健宠博", 3);

    private final String desc;
    @FieldOnly
    private final int value;

    public String getDesc() {
        return desc;
    }

    public int getValue() {
        return value;
    }

    PetboType(String desc, int value) {
        this.desc = desc;
        this.value = value;
    }
}
