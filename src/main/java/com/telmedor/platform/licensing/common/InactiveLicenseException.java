package com.telmedor.platform.licensing.common;

/**
 * Thrown when a license is not active.
 */
public class InactiveLicenseException extends LicensingException {

	private static final long serialVersionUID = 1L;

	public InactiveLicenseException(String message) {
		super(message);
	}
}
