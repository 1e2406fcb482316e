/*
 * Checked exception raised when the configuration is invalid or cannot be loaded, with an optional
 * message or cause.
 */
package com.netease.security.xssdefender.config.exception;

/**
 * 配置文件不合法或者无法加载
 */
public class IllegalConfigurationException extends Exception {
	private static final long serialVersionUID = 3269199890695282465L;

	public IllegalConfigurationException() {}
	
	public IllegalConfigurationException(String info) {
		super(info);
	}

	public IllegalConfigurationException(Exception e) {
		super(e);
	}
	
}
