/*
 * Spring Boot auto-configuration: it fills a TypeResolver from SerDeType beans and @DataType
 * static fields, builds the handler facade and dispatcher on it, picks a wrapper factory by
 * property, and registers every @StatefulFunction bean behind a FunctionRouter that maps request
 * bytes to reply bytes. The bean parameters make the types known before functions are indexed.
 */
package com.evvelio.flink.statefun;

import com.evvelio.flink.statefun.api.DataType;
import com.evvelio.flink.statefun.api.DispatchableFunction;
import com.evvelio.flink.statefun.api.EnableDataTypeScan;
import com.evvelio.flink.statefun.api.FunctionRouteController;
import com.evvelio.flink.statefun.api.SerDeType;
import com.evvelio.flink.statefun.api.StatefulFunction;
import com.evvelio.flink.statefun.dispatcher.MessageDispatcher;
import com.evvelio.flink.statefun.dispatcher.handler.DefaultHandlerFacade;
import com.evvelio.flink.statefun.dispatcher.handler.DefaultHandlerMethodCache;
import com.evvelio.flink.statefun.dispatcher.handler.HandlerFacade;

import lombok.SneakyThrows;
import org.apache.flink.statefun.sdk.java.StatefulFunctions;
import org.apache.flink.statefun.sdk.java.slice.Slices;
import org.apache.flink.statefun.sdk.java.types.Type;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.Import;
import org.springframework.core.ResolvableType;

@AutoConfiguration
@Import(FunctionRouteController.class)
public class StatefunAutoConfiguration {
    @Bean
    @SneakyThrows
    public TypeResolver typeResolver(ApplicationContext context) {
        TypeResolver resolver = new DefaultTypeResolver();
        for (SerDeType<?> serDe : context.getBeansOfType(SerDeType.class).values()) {
            // The key is the class argument of SerDeType; for example, a class declared as
            // SerDeType<Forget> is stored under Forget.class.
            resolver.put(ResolvableType.forInstance(serDe).as(SerDeType.class).resolveGeneric(), serDe.type());
        }
        var scanner = new ClassPathScanningCandidateComponentProvider(false);
        // With the default filters off and an always-true filter, every concrete independent class
        // in the package is a candidate, including static nested records such as Greeter.Greet,
        // whose own TYPE field is found that way.
        scanner.addIncludeFilter((reader, factory) -> true);
        for (String bean : context.getBeanNamesForAnnotation(EnableDataTypeScan.class)) {
            for (String basePackage : context.findAnnotationOnBean(bean, EnableDataTypeScan.class).basePackageScan()) {
                for (var candidate : scanner.findCandidateComponents(basePackage)) {
                    // Class.forName initializes the class, so the static fields are already set
                    // when they are read.
                    for (var field : Class.forName(candidate.getBeanClassName()).getDeclaredFields()) {
                        if (field.isAnnotationPresent(DataType.class)) {
                            field.setAccessible(true);
                            // field.get(null) needs a static field; Greet.TYPE, declared
                            // Type<Greet>, is stored under Greet.class.
                            resolver.put(ResolvableType.forField(field).as(Type.class).resolveGeneric(), (Type<?>) field.get(null));
                        }
                    }
                }
            }
        }
        return resolver;
    }

    @Bean
    public HandlerFacade handlerFacade(TypeResolver typeResolver) {
        return new DefaultHandlerFacade(typeResolver, new DefaultHandlerMethodCache());
    }

    @Bean
    public MessageDispatcher messageDispatcher(HandlerFacade handlerFacade) {
        // An empty Optional means no handler supports the message, which makes the wrapper call
        // the function's apply.
        return (context, message, target) -> handlerFacade.getHandler((DispatchableFunction) target, message)
                .map(handler -> handler.invoke(target, context, message));
    }

    @Bean
    public DispatchableFunctionWrapperFactory wrapperFactory(@Value("${statefun.exception-handling:true}") boolean exceptionHandling) {
        // Exception handling is on unless statefun.exception-handling is set to false, as one test
        // does.
        return exceptionHandling ? new ExceptionHandlingWrapperFactory() : new ExceptionThrowingWrapperFactory();
    }

    @Bean
    public FunctionRouter functionRouter(ApplicationContext context, HandlerFacade handlerFacade,
                                         DispatchableFunctionWrapperFactory factory, MessageDispatcher dispatcher) {
        StatefulFunctions functions = new StatefulFunctions();
        for (Object bean : context.getBeansWithAnnotation(StatefulFunction.class).values()) {
            // Handlers are indexed before the spec is registered, and a function with a malformed
            // handler stops startup here with IncorrectMethodDeclaration.
            handlerFacade.indexFunction((DispatchableFunction) bean);
            functions.withStatefulFunction(((FunctionWrapper) factory.create((DispatchableFunction) bean, dispatcher)).createSpec());
        }
        // The handler is built only after all functions are added.
        var handler = functions.requestReplyHandler();
        return request -> handler.handle(Slices.wrap(request)).thenApply(reply -> reply.toByteArray());
    }
}
