/*
 * Routes a message to some method of a target object and returns an Optional result that names
 * that method and its future.
 */
package com.evvelio.flink.statefun.dispatcher;

import java.util.Optional;

import org.apache.flink.statefun.sdk.java.Context;
import org.apache.flink.statefun.sdk.java.message.Message;

public interface MessageDispatcher {
    Optional<DispatchingResult> dispatch(Context context, Message message, Object target);
}
