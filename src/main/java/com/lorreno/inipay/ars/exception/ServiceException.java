/*
 * Checked exception carrying an optional message, so callers must catch or declare it.
 */
package com.lorreno.inipay.ars.exception;

public class ServiceException extends Exception {

	/**
	 * Leaves the detail message null, as the plain Exception constructor does.
	 */
	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}

}
