/*
 * Boots ExampleApplication on a random port, posts protobuf ToFunction requests to /v1/functions
 * and checks the FromFunction replies. It also boots a second context with exception handling off,
 * and it drives the facade and wrapper directly with Plain.
 */
package com.evvelio.flink.statefun;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evvelio.flink.statefun.api.DispatchableFunction;
import com.evvelio.flink.statefun.api.Handler;
import com.evvelio.flink.statefun.api.StatefulFunction;
import com.evvelio.flink.statefun.dispatcher.MessageDispatcher;
import com.evvelio.flink.statefun.dispatcher.handler.HandlerFacade;
import com.evvelio.flink.statefun.dispatcher.handler.IncorrectMethodDeclaration;
import com.evvelio.flink.statefun.example.ExampleApplication;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.apache.flink.statefun.sdk.java.Context;
import org.apache.flink.statefun.sdk.java.TypeName;
import org.apache.flink.statefun.sdk.java.message.Message;
import org.apache.flink.statefun.sdk.java.message.MessageBuilder;
import org.apache.flink.statefun.sdk.reqreply.generated.Address;
import org.apache.flink.statefun.sdk.reqreply.generated.FromFunction;
import org.apache.flink.statefun.sdk.reqreply.generated.FromFunction.PersistedValueMutation.MutationType;
import org.apache.flink.statefun.sdk.reqreply.generated.ToFunction;
import org.apache.flink.statefun.sdk.reqreply.generated.TypedValue;
import org.apache.flink.statefun.sdk.shaded.com.google.protobuf.ByteString;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class StatefulFunctionsTest {
    /**
     * Plain's annotation gives no namespace or name, its only handler lacks the Context parameter,
     * and its apply returns a fixed future, so a fallback can be detected by identity.
     */
    @StatefulFunction
    public static class Plain implements DispatchableFunction {
        static final CompletableFuture<Void> APPLIED = new CompletableFuture<>();

        @Handler
        public CompletableFuture<Void> text(String text) {
            return null;
        }

        @Override
        public CompletableFuture<Void> apply(Context context, Message message) {
            return APPLIED;
        }
    }

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private HandlerFacade facade;
    @Autowired
    private MessageDispatcher dispatcher;

    /**
     * The request declares the seen state without a value, so the SDK need not ask for missing
     * state, and every request starts from an empty count.
     */
    private static byte[] request(String type, String payload) {
        return ToFunction.newBuilder().setInvocation(ToFunction.InvocationBatchRequest.newBuilder()
                .setTarget(Address.newBuilder().setNamespace("example").setType("greeter").setId("ann"))
                .addState(ToFunction.PersistedValue.newBuilder().setStateName("seen"))
                .addInvocations(ToFunction.Invocation.newBuilder().setArgument(
                        TypedValue.newBuilder().setTypename(type).setHasValue(true).setValue(ByteString.copyFromUtf8(payload)))))
                .build().toByteArray();
    }

    private FromFunction.InvocationResponse post(String type, String payload) throws Exception {
        var body = RequestEntity.post("/v1/functions").contentType(MediaType.APPLICATION_OCTET_STREAM).body(request(type, payload));
        return FromFunction.parseFrom(rest.exchange(body, byte[].class).getBody()).getInvocationResult();
    }

    @Test
    void greetCountsAndSendsTheGreetingAndForgetDeletesTheCount() throws Exception {
        // The payload Ann decodes to Greet("Ann") and the absent count becomes 0 + 1, so the reply
        // holds a MODIFY of seen and the egress text.
        var greeted = post("example/Greet", "Ann");
        assertThat(greeted.getStateMutations(0).getMutationType()).isEqualTo(MutationType.MODIFY);
        assertThat(greeted.getOutgoingEgresses(0).getArgument().getValue().toStringUtf8()).isEqualTo("Hello Ann, seen 1 times");
        // An empty payload decodes to Forget, whose handler removes seen, which the reply reports
        // as DELETE.
        assertThat(post("example/Forget", "").getStateMutations(0).getMutationType()).isEqualTo(MutationType.DELETE);
    }

    @Test
    void emptyNameFailsTheRequestOnlyWhenExceptionHandlingIsOff() throws Exception {
        // With the default setting, the handler's exception is logged and this request still
        // completes.
        post("example/Greet", "");
        // A second context runs with port 0 and exception handling off; try-with-resources closes
        // it, and route is called without HTTP, so the failure reaches join as a
        // CompletionException.
        try (var app = new SpringApplicationBuilder(ExampleApplication.class).run("--server.port=0", "--statefun.exception-handling=false")) {
            assertThrows(CompletionException.class, () -> app.getBean(FunctionRouter.class).route(request("example/Greet", "")).join());
        }
    }

    @Test
    void handlerWithWrongParametersIsRefusedAndNoHandlerFallsBackToApply() {
        assertThrows(IncorrectMethodDeclaration.class, () -> facade.indexFunction(new Plain()));
        // Plain was never cached, since indexing threw, so the dispatcher finds no handler and
        // apply runs; the null context is never read on that path.
        var wrapper = new DispatchableFunctionWrapper(new Plain(), dispatcher);
        var message = MessageBuilder.forAddress(TypeName.typeNameOf("com.evvelio.flink.statefun", "Plain"), "id").withValue("text").build();
        assertThat(wrapper.apply(null, message)).isSameAs(Plain.APPLIED);
        // The default name from createSpec must equal the type the message was addressed to.
        assertThat(wrapper.createSpec().typeName()).isEqualTo(message.targetAddress().type());
    }
}
