/*
 * Runtime annotation on fields and hook parameters. For example, PetFileCommentListActivity uses
 * "user/userNickName" to reach a nested field.
 */
package com.fenvivex.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON path of a field or hook parameter: "a/b" walks down, "/x" starts at the root, "" is the current node.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Named {
    String name() default "";
}
