/*
 * Finds the public @Handler methods of a function class and checks that each takes (Context,
 * value). It pairs each method with the Type resolved for its value class and caches the set under
 * the function class, so a handler can later be looked up by message.
 */
package com.evvelio.flink.statefun.dispatcher.handler;

import com.evvelio.flink.statefun.TypeResolver;
import com.evvelio.flink.statefun.api.DispatchableFunction;
import com.evvelio.flink.statefun.api.Handler;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.apache.flink.statefun.sdk.java.Context;
import org.apache.flink.statefun.sdk.java.message.Message;

public class DefaultHandlerFacade implements HandlerFacade {
    private final TypeResolver typeResolver;
    private final HandlerMethodCache cache;

    @Override
    public void indexFunction(DispatchableFunction functionObject) {
        // Insertion order decides which handler wins when several support a message, though
        // getMethods has no fixed order.
        Set<InvokableHandler> handlers = new LinkedHashSet<>();
        for (var method : functionObject.getClass().getMethods()) {
            if (!method.isAnnotationPresent(Handler.class)) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 2 || parameters[0] != Context.class) {
                // Plain.text(String) has one parameter and fails here, before anything is cached
                // for the class.
                throw new IncorrectMethodDeclaration("Handler " + method + " must take (Context, value)");
            }
            // With DefaultTypeResolver, an unregistered value class yields null here.
            handlers.add(new InvokableHandler(typeResolver.findByClass(parameters[1]), method));
        }
        cache.put(functionObject.getClass(), handlers);
    }

    @Override
    public Optional<InvokableHandler> getHandler(DispatchableFunction func, Message message) {
        return cache.getHandler(func.getClass(), message);
    }

    public DefaultHandlerFacade(TypeResolver typeResolver, HandlerMethodCache cache) {
        this.typeResolver = typeResolver;
        this.cache = cache;
    }
}
