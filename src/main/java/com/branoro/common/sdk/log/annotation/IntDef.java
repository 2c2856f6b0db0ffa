/*
 * Declares a source-retained annotation, placed on annotation types, that carries an array of long
 * values and a flag defaulting to false.
 */
package com.branoro.common.sdk.log.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE})
public @interface IntDef {
    long[] value() default {};

    boolean flag() default false;
}
