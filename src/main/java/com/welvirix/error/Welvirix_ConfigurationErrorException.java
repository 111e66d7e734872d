package com.welvirix.error;

/**
 * The service configuration can't be read.
 */
public class Welvirix_ConfigurationErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public Welvirix_ConfigurationErrorException(String message) {
		super(message);
	}
}
