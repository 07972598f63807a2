/*
 * Runtime annotation whose default text is the string "null", so a bare annotation gives no
 * fallback. PetFileCommentListActivity sets an error text instead.
 */
package com.fenvivex.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Text used when the JSON value is missing; "null" means no fallback.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface NullableString {
    String text() default "null";
}
