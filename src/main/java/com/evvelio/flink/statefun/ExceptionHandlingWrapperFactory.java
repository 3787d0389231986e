/*
 * Combines a function and a dispatcher into a dispatching wrapper, then wraps that in an
 * exception-handling wrapper. It logs the function's simple class name each time a wrapper is
 * created.
 */
package com.evvelio.flink.statefun;

import com.evvelio.flink.statefun.api.DispatchableFunction;
import com.evvelio.flink.statefun.dispatcher.MessageDispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionHandlingWrapperFactory implements DispatchableFunctionWrapperFactory {
    private static final Logger log = LoggerFactory.getLogger(ExceptionHandlingWrapperFactory.class);

    @Override
    public DispatchableFunction create(DispatchableFunction function, MessageDispatcher dispatcher) {

        log.info("Enabling exception handling for function {} invocations...", function.getClass().getSimpleName());
        // The dispatching wrapper is built first and passed inward, so the outer object returned
        // to callers is the exception-handling layer.
        return new ExceptionHandlingFunctionWrapper(new DispatchableFunctionWrapper(function, dispatcher));
    }
}
