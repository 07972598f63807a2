/*
 * Marker annotation for fields with no values, retained at runtime so reflection can find it.
 */
package com.fenvivex.view.mapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewMapContainer {

}
