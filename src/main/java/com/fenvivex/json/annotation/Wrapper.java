/*
 * Runtime annotation on fields and parameters. target has no default, so every use must name the
 * DateFormatPattern used to format the timestamp.
 */
package com.fenvivex.json.annotation;

import com.fenvivex.datetime.DateFormatPattern;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON value is an epoch-millis timestamp, shown with the given pattern.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Wrapper {
    DateFormatPattern target();
}
