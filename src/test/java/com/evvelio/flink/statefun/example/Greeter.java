/*
 * Example function at example/greeter: greet counts greetings per id in the seen state and sends a
 * text to the example/greetings egress, and forget deletes the count.
 */
package com.evvelio.flink.statefun.example;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.evvelio.flink.statefun.api.DataType;
import com.evvelio.flink.statefun.api.DispatchableFunction;
import com.evvelio.flink.statefun.api.Handler;
import com.evvelio.flink.statefun.api.SerDeType;
import com.evvelio.flink.statefun.api.StatefulFunction;

import java.util.concurrent.CompletableFuture;

import org.apache.flink.statefun.sdk.java.Context;
import org.apache.flink.statefun.sdk.java.TypeName;
import org.apache.flink.statefun.sdk.java.ValueSpec;
import org.apache.flink.statefun.sdk.java.message.EgressMessageBuilder;
import org.apache.flink.statefun.sdk.java.types.SimpleType;
import org.apache.flink.statefun.sdk.java.types.Type;

@StatefulFunction(namespace = "example", name = "greeter")
public class Greeter implements DispatchableFunction {
    /**
     * createSpec registers this field as a value spec because it is a declared ValueSpec field.
     */
    private static final ValueSpec<Integer> SEEN = ValueSpec.named("seen").withIntType();
    private static final Type<String> TEXT = SimpleType.simpleImmutableTypeFrom(
            TypeName.typeNameFromString("example/Text"), text -> text.getBytes(UTF_8), bytes -> new String(bytes, UTF_8));

    public record Greet(String name) {
        @DataType
        public static final Type<Greet> TYPE = SimpleType.simpleImmutableTypeFrom(
                TypeName.typeNameFromString("example/Greet"), greet -> greet.name().getBytes(UTF_8), bytes -> new Greet(new String(bytes, UTF_8)));
    }

    @DataType
    public record Forget() implements SerDeType<Forget> {
        @Override
        public Type<Forget> type() {
            // Forget carries no data, so it writes no bytes and ignores the bytes it reads; a new
            // Type is built on each call.
            return SimpleType.simpleImmutableTypeFrom(TypeName.typeNameFromString("example/Forget"), forget -> new byte[0], bytes -> new Forget());
        }
    }

    @Handler
    public CompletableFuture<Void> greet(Context context, Greet greet) {
        if (greet.name().isEmpty()) {
            // This is thrown from the handler itself; whether the request fails depends on
            // statefun.exception-handling.
            throw new IllegalArgumentException("A name is required");
        }
        // An absent count reads as 0, so the first greeting stores and reports 1.
        int seen = context.storage().get(SEEN).orElse(0) + 1;
        context.storage().set(SEEN, seen);
        // The egress message is typed as example/Text through TEXT.
        context.send(EgressMessageBuilder.forEgress(TypeName.typeNameFromString("example/greetings"))
                .withCustomType(TEXT, "Hello " + greet.name() + ", seen " + seen + " times").build());
        return context.done();
    }

    @Handler
    public CompletableFuture<Void> forget(Context context, Forget forget) {
        context.storage().remove(SEEN);
        return context.done();
    }
}
