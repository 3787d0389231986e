/*
 * Unchecked exception carrying a message, so code that throws it needs no throws clause.
 */
package com.evvelio.flink.statefun.dispatcher.handler;

public class IncorrectMethodDeclaration extends RuntimeException {
    public IncorrectMethodDeclaration(String message) {
        super(message);
    }
}
