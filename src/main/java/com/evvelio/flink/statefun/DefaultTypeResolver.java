/*
 * Holds a HashMap from Java classes to StateFun Type serializers; putting the same class twice
 * keeps the later Type.
 */
package com.evvelio.flink.statefun;

import java.util.HashMap;
import java.util.Map;

import org.apache.flink.statefun.sdk.java.types.Type;

public class DefaultTypeResolver implements TypeResolver {
    private final Map<Class<?>, Type<?>> types = new HashMap<>();

    @Override
    public void put(Class<?> type, Type<?> serDe) {
        types.put(type, serDe);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Type<T> findByClass(Class<T> clazz) {
        // A class that was never put gives null.
        return (Type<T>) types.get(clazz);
    }
}
