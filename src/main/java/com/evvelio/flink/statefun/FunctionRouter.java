/*
 * Turns a raw request byte array into a response byte array that is produced asynchronously.
 */
package com.evvelio.flink.statefun;

import java.util.concurrent.CompletableFuture;

public interface FunctionRouter {
    CompletableFuture<byte[]> route(byte[] request);
}
