/*
 * Immutable pair recording which reflective method handled a message and the future that method
 * returned. Instances are created only through the static of factory, because the constructor is
 * private.
 */
package com.evvelio.flink.statefun.dispatcher;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;

public class DispatchingResult {
    private final Method dispatchedTo;
    /**
     * This holds whatever the handler method returned after an unchecked cast, so it is null if
     * that method returned null.
     */
    private final CompletableFuture<Void> returnValue;

    private DispatchingResult(Method dispatchedTo, CompletableFuture<Void> returnValue) {
        this.dispatchedTo = dispatchedTo;
        this.returnValue = returnValue;
    }

    public static DispatchingResult of(Method dispatchedTo, CompletableFuture<Void> returnValue) {
        return new DispatchingResult(dispatchedTo, returnValue);
    }

    public Method getDispatchedTo() {
        return dispatchedTo;
    }

    public CompletableFuture<Void> getReturnValue() {
        return returnValue;
    }
}
