/*
 * Checks LicensedApp's lookups: the product id read from a license key header, the app and name
 * for a product id, and the primary and secondary app maps. A result of -1 means no product id was
 * found, and null means no app or name.
 */
package com.telmedor.platform.licensing.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LicensedAppTest {

	private static int productOf(String name) {
		// Only the header name varies between the cases.
		return LicensedApp.getProductIdFromLicenseKey("-----BEGIN " + name + " LICENSE KEY-----AAAA-----END " + name + " LICENSE KEY-----");
	}

	@Test
	void productIdFollowsTheHeaderRulesInOrder() {
		// The header cases differ by name: ENTRY maps but Entry does not, access in lower case
		// still maps to 1, and OnGuard and GUEST map to nothing.
		assertEquals(11, productOf("ENTRY"));
		assertEquals(-1, productOf("Entry"));
		assertEquals(12, productOf("AccessUpgrade"));
		assertEquals(1, productOf("access"));
		assertEquals(5, productOf("CLEARPASS ONGUARD"));
		assertEquals(-1, productOf("OnGuard"));
		assertEquals(8, productOf("ONBOARD"));
		assertEquals(101, productOf("CLEARPASS PLATFORM"));
		assertEquals(-1, productOf("GUEST"));
		assertEquals(-1, LicensedApp.getProductIdFromLicenseKey("no license key"));
		// The text has two BEGIN headers and no END line, and the result is 8, the ONBOARD id,
		// even though ENTRY alone gives 11.
		assertEquals(8, LicensedApp.getProductIdFromLicenseKey("-----BEGIN ONBOARD LICENSE KEY----- -----BEGIN ENTRY LICENSE KEY-----"));
	}

	@Test
	void idsMapToAppsAndNames() {
		// Ids 1 and 3 both map to PolicyManager and Access; id 6 has a name but no app, and id 2
		// has neither.
		assertEquals(LicensedApp.PolicyManager, LicensedApp.getLicensedApp(1));
		assertEquals(LicensedApp.PolicyManager, LicensedApp.getLicensedApp(3));
		assertNull(LicensedApp.getLicensedApp(6));
		assertNull(LicensedApp.getLicensedApp(2));
		assertEquals("Access", LicensedApp.getAppName(1));
		assertEquals("Access", LicensedApp.getAppName(3));
		assertEquals("Profile", LicensedApp.getAppName(6));
		assertNull(LicensedApp.getAppName(2));
	}

	@Test
	void primaryAndSecondaryApps() {
		assertEquals(Map.of(101, "ClearPass Platform"), LicensedApp.getPrimaryApps());
		// The key order is asserted, so getSecondaryApps must return its ids in this order.
		assertEquals(Arrays.asList(1, 5, 8, 11, 12), Arrays.asList(LicensedApp.getSecondaryApps().keySet().toArray()));
	}
}
