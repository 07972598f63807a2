/*
 * Runtime annotation on fields. Every member has a default: visibility is Visibility.NULL, the two
 * arrays are empty and fallbackText is an empty string, so it may be written with no arguments.
 */
package com.fenvivex.json.annotation;

import com.fenvivex.json.Visibility;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Visibility of a view chosen by the JSON value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface VisibilityRule {
    Visibility visibility() default Visibility.NULL;

    String[] names() default {};

    Visibility[] visibilities() default {};

    String fallbackText() default "";
}
