/*
 * Stores a set of invokable handlers for each function class and returns, for a message, an
 * Optional handler from that class's entries. Entries are keyed by class, so every instance of one
 * class shares the same handlers.
 */
package com.evvelio.flink.statefun.dispatcher.handler;

import com.evvelio.flink.statefun.api.DispatchableFunction;

import java.util.Optional;
import java.util.Set;

import org.apache.flink.statefun.sdk.java.message.Message;

public interface HandlerMethodCache {
    void put(Class<? extends DispatchableFunction> functionClass,
             Set<InvokableHandler> handlers);

    Optional<InvokableHandler> getHandler(
            Class<? extends DispatchableFunction> functionClass,
            Message message);
}
