/*
 * Pairs one SDK Type with one reflective method. supports checks a message against the type, and
 * invoke calls the method on a function object with the context and the message decoded as that
 * type, wrapping the outcome in a DispatchingResult.
 */
package com.evvelio.flink.statefun.dispatcher.handler;

import com.evvelio.flink.statefun.dispatcher.DispatchingResult;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;

import lombok.SneakyThrows;
import org.apache.flink.statefun.sdk.java.Context;
import org.apache.flink.statefun.sdk.java.TypeName;
import org.apache.flink.statefun.sdk.java.message.Message;
import org.apache.flink.statefun.sdk.java.types.Type;

public class InvokableHandler {
    private final Type<?> type;
    private final Method handler;

    public boolean supports(Message message) {
        // A handler with a null type never matches, so message.is is never called with null.
        return type != null && message.is(type);
    }

    public TypeName getTypeName() {
        return type.typeName();
    }

    @SneakyThrows
    public DispatchingResult invoke(Object function, Context context, Message message) {
        // SneakyThrows lets reflective exceptions escape unchecked. A non-null return value that
        // is not a CompletableFuture fails the cast here.
        CompletableFuture<Void> returnValue = (CompletableFuture<Void>) handler.invoke(function, context, message.as(type));
        return DispatchingResult.of(handler, returnValue);
    }

    public InvokableHandler(Type<?> type, Method handler) {
        this.type = type;
        this.handler = handler;
    }
}
