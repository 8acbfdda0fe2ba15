package com.telmedor.platform.licensing.validator;

/**
 * Enumeration of licensed product features, each identified by a bit mask.
 */
public enum LicenseFeatures {

	/**
	 * Each mask is a distinct single bit, so several features can be combined into one mask with
	 * OR.
	 */
	USE_VM_HOST_INFO(0x1,"VMHost","Use VM Host Information"),
	ONGUARD_ENABLED(0x2,"OnGuard","OnGuard Enabled");
	
	
	private final int mask;
	private final String name;
	private final String displayName;
	
	
	/**
	 * Constructor
	 * @param mask
	 * @param name
	 * @param displayName
	 */
	LicenseFeatures(int mask,String name,String displayName) {
		this.mask = mask;
		this.name = name;
		this.displayName = displayName;
	}
	

	/**
	 * Returns the feature name
	 */
	public String getValue() {
		return name;
	}
	
	/**
	 * Returns the display name
	 */
	@Override
	public String toString() {
		return displayName;
	}
	
	/*
	 * Checks if the input mask value matches
	 */
	
	public boolean isLicensed(int inputMask) {
		// This is true only when every bit of this feature's mask is set. For example, 0x3
		// licenses both VMHost and OnGuard, while 0x2 licenses only OnGuard.
		return ((inputMask & mask) == mask);
		
	}
}
