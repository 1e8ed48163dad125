/*
 * Runtime-visible marker for a class, inherited by subclasses, that carries an integer id which is
 * -1 when not given.
 */
package com.obmemex.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewId {
    int id() default -1;
}
