/*
 * Checked exception base that carries only a message, with no cause.
 */
package com.lorsanex.xana.exception;

public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

}
