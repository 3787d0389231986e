/*
 * Adapts a DispatchableFunction for StateFun: a call goes to the MessageDispatcher first and falls
 * back to the function's own apply, and createSpec registers this wrapper under a type name taken
 * from the function's annotation, together with its ValueSpec fields.
 */
package com.evvelio.flink.statefun;

import com.evvelio.flink.statefun.api.DispatchableFunction;
import com.evvelio.flink.statefun.dispatcher.DispatchingResult;
import com.evvelio.flink.statefun.dispatcher.MessageDispatcher;

import java.util.concurrent.CompletableFuture;

import lombok.SneakyThrows;
import org.apache.flink.statefun.sdk.java.Context;
import org.apache.flink.statefun.sdk.java.StatefulFunction;
import org.apache.flink.statefun.sdk.java.StatefulFunctionSpec;
import org.apache.flink.statefun.sdk.java.TypeName;
import org.apache.flink.statefun.sdk.java.ValueSpec;
import org.apache.flink.statefun.sdk.java.message.Message;

public class DispatchableFunctionWrapper implements FunctionWrapper {
    private final DispatchableFunction function;
    private final MessageDispatcher dispatcher;

    @Override
    public CompletableFuture<Void> apply(Context context, Message message) {
        // orElseGet runs apply only when the dispatcher returns an empty Optional, that is, when
        // no handler supports the message.
        return dispatcher.dispatch(context, message, function)
                .map(DispatchingResult::getReturnValue)
                .orElseGet(() -> function.apply(context, message));
    }

    @Override
    public StatefulFunction getWrappedFunction() {
        return function;
    }

    @Override
    @SneakyThrows
    public StatefulFunctionSpec createSpec() {
        Class<?> type = function.getClass();
        // The class must carry the annotation; otherwise annotation is null and the next line
        // throws.
        var annotation = type.getAnnotation(com.evvelio.flink.statefun.api.StatefulFunction.class);
        String namespace = annotation.namespace().isEmpty() ? type.getPackageName() : annotation.namespace();
        // Empty values fall back to the package and simple name, so the test's Plain becomes
        // com.evvelio.flink.statefun/Plain.
        String name = annotation.name().isEmpty() ? type.getSimpleName() : annotation.name();
        var builder = StatefulFunctionSpec.builder(TypeName.typeNameOf(namespace, name)).withSupplier(() -> this);
        // getDeclaredFields includes private static fields such as Greeter's SEEN, but no
        // superclass fields.
        for (var field : type.getDeclaredFields()) {
            if (ValueSpec.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                builder.withValueSpec((ValueSpec<?>) field.get(function));
            }
        }
        return builder.build();
    }

    public DispatchableFunctionWrapper(DispatchableFunction function, MessageDispatcher dispatcher) {
        this.function = function;
        this.dispatcher = dispatcher;
    }
}
