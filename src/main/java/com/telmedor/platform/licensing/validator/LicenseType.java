package com.telmedor.platform.licensing.validator;

/**
 * Enumeration for all license types currently supported. 
 *
 */
public enum LicenseType {
	
	/**
	 * Declaration order fixes ordinal() and compareTo(), so reordering the constants changes both.
	 */
	Evaluation,
	Subscription,
	Permanent
}
