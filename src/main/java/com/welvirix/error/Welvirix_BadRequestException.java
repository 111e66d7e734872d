package com.welvirix.error;

/**
 * Carries the stack trace of the failure it stands for, when one is given.
 */
public class Welvirix_BadRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public Welvirix_BadRequestException(String message, StackTraceElement[] stackTrace) {
		super(message);
		if (stackTrace != null)
			setStackTrace(stackTrace);
	}
}
