package com.evvelio.flink.statefun;

import java.util.concurrent.CompletableFuture;

import org.apache.flink.statefun.sdk.java.Context;
import org.apache.flink.statefun.sdk.java.StatefulFunction;
import org.apache.flink.statefun.sdk.java.StatefulFunctionSpec;
import org.apache.flink.statefun.sdk.java.ValueSpec;
import org.apache.flink.statefun.sdk.java.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs any failure of the wrapped function and completes the invocation normally.
 */
public class ExceptionHandlingFunctionWrapper implements FunctionWrapper {
    private static final Logger log = LoggerFactory.getLogger(ExceptionHandlingFunctionWrapper.class);

    private final FunctionWrapper wrapped;

    @Override
    public CompletableFuture<Void> apply(Context context, Message message) {
        try {
            return wrapped.apply(context, message).exceptionally(e -> logFailure(context, message, e));
        } catch (Exception e) {
            logFailure(context, message, e);
            return context.done();
        }
    }

    @Override
    public StatefulFunction getWrappedFunction() {
        return wrapped.getWrappedFunction();
    }

    /**
     * Keeps the wrapped type name and value specs, but registers this wrapper as the instance.
     */
    @Override
    public StatefulFunctionSpec createSpec() {
        StatefulFunctionSpec spec = wrapped.createSpec();
        return StatefulFunctionSpec.builder(spec.typeName())
                .withValueSpecs(spec.knownValues().values().toArray(new ValueSpec<?>[0]))
                .withSupplier(() -> this)
                .build();
    }

    private Void logFailure(Context context, Message message, Throwable e) {
        log.error("Invocation of {} with {} failed", context.self(), message.valueTypeName(), e);
        return null;
    }

    public ExceptionHandlingFunctionWrapper(FunctionWrapper wrapped) {
        this.wrapped = wrapped;
    }
}
