/*
 * Runtime field annotation in which every member is optional. elementType defaults to Object, and
 * names and indices default to empty arrays.
 */
package com.fenvivex.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Shows a drawable chosen by the JSON value: through an ImageResourceProvider enum, or names matched to indices.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ArrayOptions {
    Class<?> elementType() default Object.class;

    String[] names() default {};

    int[] indices() default {};
}
