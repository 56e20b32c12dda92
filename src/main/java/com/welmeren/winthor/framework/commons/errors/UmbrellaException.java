/*
 * Gives framework code one unchecked failure type, built from a message, a cause or both, so
 * callers need no throws clause.
 */
package com.welmeren.winthor.framework.commons.errors;

/**
 * Unchecked exception that wraps a failure of the framework, with or without its cause.
 */
public class UmbrellaException extends RuntimeException {

	public UmbrellaException(String message) {
		super(message);
	}

	public UmbrellaException(Throwable cause) {
		super(cause);
	}

	public UmbrellaException(String message, Throwable cause) {
		super(message, cause);
	}
}
