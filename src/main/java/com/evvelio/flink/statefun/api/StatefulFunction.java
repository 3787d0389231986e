/*
 * Runtime marker for function classes that also acts as a Spring component stereotype. Both
 * namespace and name are optional when it is applied.
 */
package com.evvelio.flink.statefun.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Component
public @interface StatefulFunction {
    String namespace() default "";
    String name() default "";
}
