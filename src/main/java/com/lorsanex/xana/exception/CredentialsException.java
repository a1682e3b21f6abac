/*
 * Checked BaseException subtype that passes only its message up to the base class.
 */
package com.lorsanex.xana.exception;

public class CredentialsException extends BaseException {

	private static final long serialVersionUID = 1L;

	public CredentialsException(String message) {
		super(message);
	}

}
