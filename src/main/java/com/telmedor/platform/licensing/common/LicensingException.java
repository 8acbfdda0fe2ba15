/*
 * Base of the licensing exceptions, carrying a message and optionally a cause on top of
 * TipsException; each subclass names one kind of failure.
 */
package com.telmedor.platform.licensing.common;

import com.telmedor.tips.common.TipsException;

/**
 * Base class of the licensing exceptions.
 */
public class LicensingException extends TipsException {

	private static final long serialVersionUID = 1L;

	public LicensingException(String message) {
		super(message);
	}

	public LicensingException(String message, Throwable cause) {
		super(message, cause);
	}
}
