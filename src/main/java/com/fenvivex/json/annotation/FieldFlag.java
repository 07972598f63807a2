/*
 * Runtime field annotation with one switch. A bare @FieldFlag turns it on, since enabled defaults
 * to true.
 */
package com.fenvivex.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Enabled: the value is replaced on every mapping (and may become null) instead of accumulated.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldFlag {
    boolean enabled() default true;
}
