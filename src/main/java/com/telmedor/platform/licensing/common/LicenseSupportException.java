package com.telmedor.platform.licensing.common;

/**
 * Thrown when a new license's support expires before the one it replaces.
 */
public class LicenseSupportException extends LicensingException {

	private static final long serialVersionUID = 1L;

	public LicenseSupportException(String message) {
		super(message);
	}
}
