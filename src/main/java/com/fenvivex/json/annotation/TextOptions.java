/*
 * Runtime annotation for fields and parameters. All five options default to empty or false, so it
 * may be written with no arguments at all.
 */
package com.fenvivex.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Text rendering: label is a prefix, hint a suffix; hidden turns "" into null, readonly turns null into "".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface TextOptions {
    String label() default "";

    String hint() default "";

    boolean hidden() default false;

    boolean readonly() default false;

    boolean required() default false;
}
