/*
 * Checked BaseException subtype that hands its message straight to the base class.
 */
package com.lorsanex.xana.exception;

public class NoSdException extends BaseException{
	
	private static final long serialVersionUID = 1L;

	public NoSdException(String msg){
		super(msg);
	}

}
