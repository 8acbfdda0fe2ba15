package com.telmedor.platform.licensing.common;

/**
 * Thrown when no license is installed for the product or license key.
 */
public class NoLicenseException extends LicensingException {

	private static final long serialVersionUID = 1L;

	public NoLicenseException(String message) {
		super(message);
	}
}
