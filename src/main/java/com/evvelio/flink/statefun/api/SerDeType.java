/*
 * Supplies the SDK Type used to serialize and deserialize values of T.
 */
package com.evvelio.flink.statefun.api;

import org.apache.flink.statefun.sdk.java.types.Type;

public interface SerDeType<T> {
    Type<T> type();
}
