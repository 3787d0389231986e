/*
 * Runtime marker for a type that carries the package names to scan. basePackageScan has no
 * default, so every use must list them.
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
public @interface EnableDataTypeScan {
    String[] basePackageScan();
}
