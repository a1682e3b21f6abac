/*
 * Checked BaseException subtype for parse failures, holding only a message.
 */
package com.lorsanex.xana.exception;

public class ParseException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}

}
