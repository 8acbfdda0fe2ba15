/*
 * Stand-in for the platform's base exception, which is not part of this project.
 */
package com.telmedor.tips.common;

/**
 * Base class of the platform's checked exceptions.
 */
public class TipsException extends Exception {

	private static final long serialVersionUID = 1L;

	public TipsException(String message) {
		super(message);
	}

	public TipsException(String message, Throwable cause) {
		super(message, cause);
	}
}
