/*
 * Runtime-retained field annotation with one required String key and no default, so every use of
 * it must supply it.
 */
package com.fenvivex.view.mapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewMapKey {
	/**
	 * key
	 */
	public String key();
}
