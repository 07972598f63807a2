/*
 * Runtime annotation on fields and hook parameters. type has no default, so every use must name
 * the Comparator class.
 */
package com.fenvivex.json.annotation;

import java.util.Comparator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Comparator class that orders a mapped sorted collection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface ClassRef {
    Class<? extends Comparator> type();
}
