/*
 * Defines how a function and a message dispatcher are combined into one wrapped dispatchable
 * function.
 */
package com.evvelio.flink.statefun;

import com.evvelio.flink.statefun.api.DispatchableFunction;
import com.evvelio.flink.statefun.dispatcher.MessageDispatcher;

public interface DispatchableFunctionWrapperFactory {
    DispatchableFunction create(DispatchableFunction function, MessageDispatcher dispatcher);
}
