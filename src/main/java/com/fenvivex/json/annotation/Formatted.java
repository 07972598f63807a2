/*
 * Runtime annotation whose mode is required and picks integer, decimal or percentage. precision
 * defaults to 0.
 */
package com.fenvivex.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Number formatting of the JSON value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Formatted {
    Mode mode();

    int precision() default 0;

    enum Mode {
        INTEGER, DECIMAL, PERCENTAGE
    }
}
