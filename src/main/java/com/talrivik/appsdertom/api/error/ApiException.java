/*
 * Wraps a ServerError as a checked exception so callers can catch it and read the server's error
 * back; the message is that object's string form.
 */
package com.talrivik.appsdertom.api.error;

import com.talrivik.appsdertom.model.ServerError;

/**
 * A subclass of {@link java.lang.Exception} that carries an error returned by the server.
 */
public class ApiException extends Exception {

	private ServerError response;

	public ApiException(ServerError response) {
		this.response = response;
	}

	public ServerError getResponse() {
		return response;
	}

    @Override
    public String getMessage() {
        return response.toString();
    }
}
