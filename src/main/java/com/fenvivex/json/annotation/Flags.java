/*
 * Runtime annotation on fields and hook parameters with two independent switches. Both are off by
 * default, so a bare @Flags changes nothing.
 */
package com.fenvivex.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * enabled: a missing node still reaches the hook; optional: an empty array or object counts as missing.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Flags {
    boolean enabled() default false;

    boolean optional() default false;
}
