/*
 * Checks how LicenseFeatures.isLicensed reads a feature bitmask: mask 0x1 licenses only
 * USE_VM_HOST_INFO, mask 0x2 only ONGUARD_ENABLED, and mask 0x3 licenses both.
 */
package com.telmedor.platform.licensing.validator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LicenseFeaturesTest {

	@Test
	void aFeatureNeedsAllItsBits() {
		assertTrue(LicenseFeatures.USE_VM_HOST_INFO.isLicensed(0x1));
		assertFalse(LicenseFeatures.ONGUARD_ENABLED.isLicensed(0x1));
		// Each feature depends on its own bit, so the other bit alone does not license it.
		assertFalse(LicenseFeatures.USE_VM_HOST_INFO.isLicensed(0x2));
		assertTrue(LicenseFeatures.ONGUARD_ENABLED.isLicensed(0x2));
		assertTrue(LicenseFeatures.USE_VM_HOST_INFO.isLicensed(0x3));
		assertTrue(LicenseFeatures.ONGUARD_ENABLED.isLicensed(0x3));
	}
}
