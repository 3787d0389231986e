/*
 * Combines a dispatchable function with spec creation and exposes the stateful function it wraps.
 * Re-declaring apply without a body makes it abstract again, so implementers must supply it
 * instead of inheriting the no-op default.
 */
package com.evvelio.flink.statefun;

import com.evvelio.flink.statefun.api.DispatchableFunction;

import java.util.concurrent.CompletableFuture;

import org.apache.flink.statefun.sdk.java.Context;
import org.apache.flink.statefun.sdk.java.StatefulFunction;
import org.apache.flink.statefun.sdk.java.message.Message;

public interface FunctionWrapper extends DispatchableFunction, StatefulFunctionSpecFactory {
    StatefulFunction getWrappedFunction();
    @Override
    CompletableFuture<Void> apply(Context context, Message message);
}
