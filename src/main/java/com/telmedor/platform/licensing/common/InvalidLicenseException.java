package com.telmedor.platform.licensing.common;

/**
 * Thrown when a license key is malformed, does not verify or does not belong to the product.
 */
public class InvalidLicenseException extends LicensingException {

	private static final long serialVersionUID = 1L;

	public InvalidLicenseException(String message) {
		super(message);
	}
}
