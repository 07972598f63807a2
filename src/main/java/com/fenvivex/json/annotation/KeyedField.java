/*
 * Runtime field annotation whose key is required. key holds the name of a method in the declaring
 * class, not a key value.
 */
package com.fenvivex.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a method of the same class that supplies the field's key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface KeyedField {
    String key();
}
