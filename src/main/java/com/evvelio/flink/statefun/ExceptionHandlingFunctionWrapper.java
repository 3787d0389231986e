/*
 * Decorates another FunctionWrapper so that a failed invocation is logged and completed normally
 * instead of failing the request.
 */
package com.evvelio.flink.statefun;

import java.util.concurrent.CompletableFuture;

import org.apache.flink.statefun.sdk.java.Context;
import org.apache.flink.statefun.sdk.java.StatefulFunction;
import org.apache.flink.statefun.sdk.java.StatefulFunctionSpec;
import org.apache.flink.statefun.sdk.java.ValueSpec;
import org.apache.flink.statefun.sdk.java.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionHandlingFunctionWrapper implements FunctionWrapper {
    private static final Logger log = LoggerFactory.getLogger(ExceptionHandlingFunctionWrapper.class);

    private final FunctionWrapper wrapped;

    @Override
    public CompletableFuture<Void> apply(Context context, Message message) {
        // thenCompose also turns an exception thrown by apply into a failed future.
        return context.done().thenCompose(done -> wrapped.apply(context, message)).exceptionally(e -> {
            log.error("Invocation of {} with {} failed", context.self(), message.valueTypeName(), e);
            // Returning null turns the failure into a normal completion, so a request with an
            // empty greeting name still gets a reply while exception handling is on.
            return null;
        });
    }

    @Override
    public StatefulFunction getWrappedFunction() {
        return wrapped.getWrappedFunction();
    }

    @Override
    public StatefulFunctionSpec createSpec() {
        var spec = wrapped.createSpec();
        // The spec is rebuilt because its supplier must return this decorator; reusing the wrapped
        // spec would route calls past the logging.
        return StatefulFunctionSpec.builder(spec.typeName()).withSupplier(() -> this)
                .withValueSpecs(spec.knownValues().values().toArray(ValueSpec[]::new)).build();
    }

    public ExceptionHandlingFunctionWrapper(FunctionWrapper wrapped) {
        this.wrapped = wrapped;
    }
}
