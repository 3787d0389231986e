package com.evvelio.flink.statefun.dispatcher;

import com.evvelio.flink.statefun.api.DispatchableFunction;
import com.evvelio.flink.statefun.dispatcher.handler.HandlerFacade;

import java.util.Optional;

import org.apache.flink.statefun.sdk.java.Context;
import org.apache.flink.statefun.sdk.java.message.Message;

public class DefaultMessageDispatcher implements MessageDispatcher {
    private final HandlerFacade handlerFacade;

    @Override
    public Optional<DispatchingResult> dispatch(Context context, Message message, Object target) {
        return handlerFacade.getHandler((DispatchableFunction) target, message)
                .map(handler -> handler.invoke(target, context, message));
    }

    public DefaultMessageDispatcher(HandlerFacade handlerFacade) {
        this.handlerFacade = handlerFacade;
    }
}
