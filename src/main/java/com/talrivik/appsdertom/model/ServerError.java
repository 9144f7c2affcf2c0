package com.talrivik.appsdertom.model;

import java.util.Map;

/**
 * Simple class used to locally store server error object when parsing errors
 */
public class ServerError {

    public int code;

    public String message;

    public String detail;

    public boolean retryable;

    public Map<String, String> fieldErrors;

    @Override
    public String toString() {
        // Shows message when present, otherwise fieldErrors; detail and retryable are never
        // printed.
        return "ServerError[" + code + ", " + (message != null ? message : fieldErrors) + "]";
    }
}
