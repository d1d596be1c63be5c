/*
 * Unchecked exception whose constructors only pass the message, cause and suppression or
 * stack-trace flags on to RuntimeException, so code that throws it needs no throws clause.
 */
package com.epam.yplugin.extension.exception;

public class AntExecutionException extends RuntimeException {
    public AntExecutionException() {
    }

    public AntExecutionException(final String message) {
        super(message);
    }

    public AntExecutionException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public AntExecutionException(final Throwable cause) {
        super(cause);
    }

    public AntExecutionException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
