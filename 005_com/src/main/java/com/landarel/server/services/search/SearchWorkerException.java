/*
 * Search-worker exception carrying a message, a cause or both. Each constructor passes its
 * arguments straight to ServerException, so callers can catch it as a ServerException.
 */
package com.landarel.server.services.search;

import com.landarel.exception.ServerException;

/**
 * Wrapper class for all exceptions
 */

public class SearchWorkerException extends ServerException {
    //Generated serialVersionUID
    private static final long serialVersionUID = 365310161314761879L;


    /**
     * @param message Error's message
     */
    public SearchWorkerException(String message) {
        super(message);
    }
    /**
     * @param message Error's message
     * @param throwable ancestor
     */
    public SearchWorkerException(String message, Throwable throwable) {
        super(message, throwable);
    }
    /**
     * @param throwable ancestor for all SearchWorkerExceptions
     */
    public SearchWorkerException(Throwable throwable) {
        super(throwable);
    }
}
