package com.welvirix.error;

/**
 * A service function called while the service is not started.
 */
public class Welvirix_NotInitializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public Welvirix_NotInitializationException(String functionName) {
		super("Welvirix service is not initialized: " + functionName);
	}
}
