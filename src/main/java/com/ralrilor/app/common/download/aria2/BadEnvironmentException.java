/*
 * Checked exception built from either a message or a wrapped cause, so callers must catch or
 * declare it.
 */
package com.ralrilor.app.common.download.aria2;

public class BadEnvironmentException extends Exception {

    public BadEnvironmentException(String message) {
        super(message);
    }

    public BadEnvironmentException(Throwable t) {
        super(t);
    }

}
