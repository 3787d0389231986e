/*
 * Maps Java classes to their SDK Type serializers, which are then looked up by class.
 */
package com.evvelio.flink.statefun;

import org.apache.flink.statefun.sdk.java.types.Type;

public interface TypeResolver {
    void put(Class<?> type, Type<?> serDe);

    <T> Type<T> findByClass(Class<T> clazz);
}
