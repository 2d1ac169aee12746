package com.landarel.client.util;

/**
 * Receives the exceptions of work done in the background for a component.
 */
public interface ExceptionHandler {
    void handleException(Exception ex);
}
