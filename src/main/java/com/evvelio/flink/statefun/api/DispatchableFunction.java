/*
 * Stateful function type whose default apply does nothing and completes at once through
 * context.done(). Implementers override apply only when they need their own handling.
 */
package com.evvelio.flink.statefun.api;

import java.util.concurrent.CompletableFuture;

import org.apache.flink.statefun.sdk.java.Context;
import org.apache.flink.statefun.sdk.java.message.Message;

public interface DispatchableFunction extends org.apache.flink.statefun.sdk.java.StatefulFunction {
    @Override
    default CompletableFuture<Void> apply(Context context, Message argument) {
        return context.done();
    }
}
