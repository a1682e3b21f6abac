/*
 * Checked BaseException subtype that carries only a message, passed straight to the base.
 */
package com.lorsanex.xana.exception;

public class RedirectsException extends BaseException {

	private static final long serialVersionUID = 1L;

	public RedirectsException(String message) {
		super(message);
	}

}
