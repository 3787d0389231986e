package com.evvelio.flink.statefun;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evvelio.flink.statefun.api.DispatchableFunction;
import com.evvelio.flink.statefun.api.Handler;
import com.evvelio.flink.statefun.api.StatefulFunction;
import com.evvelio.flink.statefun.dispatcher.DefaultMessageDispatcher;
import com.evvelio.flink.statefun.dispatcher.handler.DefaultHandlerFacade;
import com.evvelio.flink.statefun.dispatcher.handler.DefaultHandlerMethodCache;
import com.evvelio.flink.statefun.dispatcher.handler.HandlerFacade;
import com.evvelio.flink.statefun.dispatcher.handler.IncorrectMethodDeclaration;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.flink.statefun.sdk.java.Address;
import org.apache.flink.statefun.sdk.java.Context;
import org.apache.flink.statefun.sdk.java.StatefulFunctionSpec;
import org.apache.flink.statefun.sdk.java.TypeName;
import org.apache.flink.statefun.sdk.java.ValueSpec;
import org.apache.flink.statefun.sdk.java.message.Message;
import org.apache.flink.statefun.sdk.java.message.MessageBuilder;
import org.apache.flink.statefun.sdk.java.testing.TestContext;
import org.apache.flink.statefun.sdk.java.types.Types;
import org.junit.jupiter.api.Test;

class FunctionWrapperTest {
    private static final Address SELF = new Address(TypeName.typeNameOf("test", "Two"), "id");

    @StatefulFunction(namespace = "test")
    public static class Two implements DispatchableFunction {
        private static final ValueSpec<Integer> SEEN = ValueSpec.named("seen").withIntType();
        final List<Object> received = new ArrayList<>();

        @Handler
        public CompletableFuture<Void> text(Context context, String value) {
            if (value.isEmpty()) {
                throw new IllegalArgumentException("empty");
            }
            received.add(value);
            return context.done();
        }

        @Handler
        public CompletableFuture<Void> number(Context context, Integer value) {
            received.add(value);
            return value < 0 ? CompletableFuture.failedFuture(new IllegalStateException()) : context.done();
        }

        @Override
        public CompletableFuture<Void> apply(Context context, Message message) {
            received.add("apply");
            return context.done();
        }
    }

    @StatefulFunction(name = "bad")
    public static class Bad implements DispatchableFunction {
        @Handler
        public CompletableFuture<Void> text(String value) {
            return CompletableFuture.completedFuture(null);
        }
    }

    private final HandlerFacade facade;
    private final DefaultMessageDispatcher dispatcher;

    FunctionWrapperTest() {
        TypeResolver types = new DefaultTypeResolver();
        types.put(String.class, Types.stringType());
        types.put(Integer.class, Types.integerType());
        facade = new DefaultHandlerFacade(types, new DefaultHandlerMethodCache());
        dispatcher = new DefaultMessageDispatcher(facade);
    }

    private FunctionWrapper wrap(DispatchableFunctionWrapperFactory factory, DispatchableFunction function) {
        facade.indexFunction(function);
        return (FunctionWrapper) factory.create(function, dispatcher);
    }

    private static CompletableFuture<Void> send(FunctionWrapper wrapper, MessageBuilder message) {
        return wrapper.apply(TestContext.forTarget(SELF), message.build());
    }

    @Test
    void routesEachMessageToTheHandlerOfItsTypeElseToApply() {
        Two function = new Two();
        FunctionWrapper wrapper = wrap(new ExceptionThrowingWrapperFactory(), function);
        send(wrapper, MessageBuilder.forAddress(SELF).withValue(7)).join();
        send(wrapper, MessageBuilder.forAddress(SELF).withValue("text")).join();
        send(wrapper, MessageBuilder.forAddress(SELF).withValue(true)).join();
        assertThat(function.received).containsExactly(7, "text", "apply");
    }

    @Test
    void refusesHandlerWithWrongParameters() {
        assertThrows(IncorrectMethodDeclaration.class, () -> facade.indexFunction(new Bad()));
    }

    @Test
    void handlingFactorySwallowsHandlerFailuresAndThrowingFactoryDoesNot() {
        FunctionWrapper handling = wrap(new ExceptionHandlingWrapperFactory(), new Two());
        assertThat(send(handling, MessageBuilder.forAddress(SELF).withValue(""))).isCompleted();
        assertThat(send(handling, MessageBuilder.forAddress(SELF).withValue(-1))).isCompleted();

        FunctionWrapper throwing = wrap(new ExceptionThrowingWrapperFactory(), new Two());
        assertThrows(InvocationTargetException.class, () -> send(throwing, MessageBuilder.forAddress(SELF).withValue("")));
        assertThat(send(throwing, MessageBuilder.forAddress(SELF).withValue(-1))).isCompletedExceptionally();
    }

    @Test
    void specTakesNamesOrTheirDefaultsAndKeepsValueSpecs() {
        StatefulFunctionSpec spec = wrap(new ExceptionHandlingWrapperFactory(), new Two()).createSpec();
        assertThat(spec.typeName()).isEqualTo(TypeName.typeNameOf("test", "Two"));
        assertThat(spec.knownValues()).containsOnlyKeys("seen");
        assertThat(spec.supplier().get()).isInstanceOf(ExceptionHandlingFunctionWrapper.class);
        StatefulFunctionSpec bad = new DispatchableFunctionWrapper(new Bad(), dispatcher).createSpec();
        assertThat(bad.typeName()).isEqualTo(TypeName.typeNameOf("com.evvelio.flink.statefun", "bad"));
    }
}
