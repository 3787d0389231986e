/*
 * Indexes the handlers of a function object and later looks up, for each message, an Optional
 * handler for that function.
 */
package com.evvelio.flink.statefun.dispatcher.handler;

import com.evvelio.flink.statefun.api.DispatchableFunction;

import java.util.Optional;

import org.apache.flink.statefun.sdk.java.message.Message;

public interface HandlerFacade {
    void indexFunction(DispatchableFunction functionObject);

    Optional<InvokableHandler> getHandler(DispatchableFunction func, Message message);
}
