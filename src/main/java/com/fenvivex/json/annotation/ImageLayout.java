/*
 * Runtime field annotation whose members all have defaults, so a bare @ImageLayout is valid. The
 * numbers default to 0, gravity to the foreground layer and scaleType to crop.
 */
package com.fenvivex.json.annotation;

import com.fenvivex.image.DrawLayer;
import com.fenvivex.image.ScaleType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Display options of an image view; each value is copied into image.DisplayOptions.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ImageLayout {
    /** placeholder drawable */
    int rows() default 0;

    /** error drawable */
    int columns() default 0;

    DrawLayer gravity() default DrawLayer.FOREGROUND;

    // Members come in X/Y pairs for sample, max, min, tile and offset. width and height are single
    // ints.
    int sampleX() default 0;

    int sampleY() default 0;

    float maxX() default 0;

    float maxY() default 0;

    int width() default 0;

    int height() default 0;

    float minX() default 0;

    float minY() default 0;

    int tileX() default 0;

    int tileY() default 0;

    float offsetX() default 0;

    float offsetY() default 0;

    ScaleType scaleType() default ScaleType.CROP;
}
