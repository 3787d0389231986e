/*
 * Supplies one StatefulFunctionSpec describing a function for the StateFun Java SDK.
 */
package com.evvelio.flink.statefun;

import org.apache.flink.statefun.sdk.java.StatefulFunctionSpec;

public interface StatefulFunctionSpecFactory {
    StatefulFunctionSpec createSpec();
}
