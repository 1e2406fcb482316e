/*
 * Checked exception that XSSFilter throws when analysis outlives its time limit.
 */
package com.netease.security.xssdefender.filter.exception;

public class TimeoutException extends Exception {
	private static final long serialVersionUID = -7656512465515980440L;
	
	public TimeoutException() {
		super();
	}
	
	public TimeoutException(String msg) {
		super(msg);
	}
	
	public TimeoutException(Exception e) {
		super(e);
	}
	
}
