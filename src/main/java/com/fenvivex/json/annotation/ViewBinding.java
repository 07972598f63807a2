/*
 * Runtime annotation on a field that holds a JSON array. target and id have no default and must
 * always be given, while the five callback names default to empty strings and optional defaults to
 * false. The callbacks are named by plain strings rather than method references, so the compiler
 * never checks that such a method exists or that its parameters match.
 */
package com.fenvivex.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a JSON array to an AdapterView: row holder class, row layout and the names of the adapter callbacks.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewBinding {
    Class<?> target();

    int id();

    /** "prepare" callback (JsonBaseAdapter, holder, position, ...). */
    String format() default "";

    /** "setup" callback (JsonBaseAdapter, holder, convertView id, position, ...). */
    String prefix() default "";

    /** item click callback (JsonBaseAdapter, holder, view, position, ...). */
    String suffix() default "";

    /** item long click callback. */
    String pattern() default "";

    /** method returning whether the adapter's data is replaced. */
    String description() default "";

    /** false: the adapter is rebuilt whenever the description method returns true. */
    boolean optional() default false;
}
