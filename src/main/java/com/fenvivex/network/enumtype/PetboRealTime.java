/*
 * Real-time flag as an enum: getValue gives 1 for TRUE and 0 for FALSE. The constants are plain
 * enum names and have no link to Java's boolean.
 */
package com.fenvivex.network.enumtype;

import com.fenvivex.json.annotation.FieldOnly;

/**
 * Whether a petbo was shot in real time; its value is the request param "petboRealTime".
 */
public enum PetboRealTime {
    TRUE("实时", 1),
    FALSE("非实时", 0);

    public final String desc;
    @FieldOnly
    private final int value;

    public int getValue() {
        return value;
    }

    PetboRealTime(String desc, int value) {
        this.desc = desc;
        this.value = value;
    }
}
