/*
 * Runtime-visible marker for types and fields. Because it is meta-annotated with Component, Spring
 * component scanning also treats annotated classes as beans.
 */
package com.evvelio.flink.statefun.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@Component
public @interface DataType {
}
