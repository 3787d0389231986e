/*
 * Stores handler sets per function class in a ConcurrentHashMap and answers with the first handler
 * that supports a message.
 */
package com.evvelio.flink.statefun.dispatcher.handler;

import com.evvelio.flink.statefun.api.DispatchableFunction;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.flink.statefun.sdk.java.message.Message;

public class DefaultHandlerMethodCache implements HandlerMethodCache {
    private final Map<Class<?>, Set<InvokableHandler>> handlers = new ConcurrentHashMap<>();

    @Override
    public void put(Class<? extends DispatchableFunction> functionClass, Set<InvokableHandler> handlers) {
        this.handlers.put(functionClass, handlers);
    }

    @Override
    public Optional<InvokableHandler> getHandler(Class<? extends DispatchableFunction> functionClass, Message message) {
        // A class that was never put gives an empty set and so an empty Optional, which is the
        // case where the wrapper falls back to apply.
        return handlers.getOrDefault(functionClass, Set.of()).stream()
                .filter(handler -> handler.supports(message))
                .findFirst();
    }
}
