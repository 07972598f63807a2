/*
 * Selects the rule for deriving a target image size.
 */
package com.fenvivex.image;

/**
 * 图片压缩方式。
 */
public enum ScaleType {
    /**
     * CROP sends sizing through computeCropSize; any other value uses computeInsideSize.
     */
    CROP, INSIDE
}
