/*
 * Wraps any throwable as an unchecked exception, keeping it as the cause.
 */
package com.drabera.android.exception;

public class SlfException extends RuntimeException {

	public SlfException(Throwable cause) {
		super(cause);
	}
}
