/*
 * Checks PinyinInitials: 宠物绿 gives the tone-free syllables chongwulv, with ü written v. interleave
 * puts each syllable before its character. Letters are lowercased, while digits and spaces become
 * #.
 */
package com.fenvivex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinInitialsTest {

    @Test
    public void chineseNameGivesToneFreeSyllables() {
        String[] parts = PinyinInitials.getInitialArray("宠物绿");
        assertEquals("chongwulv", PinyinInitials.getInitials("宠物绿"));
        assertEquals("chong宠wu物lv绿", PinyinInitials.interleave("宠物绿", parts));
    }

    @Test
    public void lettersAreLowercasedAndOtherCharactersBecomeHash() {
        assertEquals("maoab##", PinyinInitials.getInitials("猫Ab1 "));
    }
}
