/*
 * Combines a function and a dispatcher into a plain dispatching wrapper with no exception layer,
 * so nothing raised by the wrapper is caught here. It logs the function's simple class name on
 * each call.
 */
package com.evvelio.flink.statefun;

import com.evvelio.flink.statefun.api.DispatchableFunction;
import com.evvelio.flink.statefun.dispatcher.MessageDispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionThrowingWrapperFactory implements DispatchableFunctionWrapperFactory {
    private static final Logger log = LoggerFactory.getLogger(ExceptionThrowingWrapperFactory.class);

    @Override
    public DispatchableFunction create(DispatchableFunction function, MessageDispatcher dispatcher) {

        log.info("Enabling exception throwing for function {} invocations...", function.getClass().getSimpleName());
        // This is the same inner wrapper that the exception-handling factory builds, returned
        // without the outer layer.
        return new DispatchableFunctionWrapper(function, dispatcher);
    }
}
