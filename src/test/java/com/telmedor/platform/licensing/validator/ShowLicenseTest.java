/*
 * Checks ShowLicense.toString, which prints the first license of an AppLicenseInfo as KEY=value
 * lines separated by the platform line separator and returns null when there are no licenses.
 */
package com.telmedor.platform.licensing.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telmedor.tips.admin.beans.license.AppLicenseInfo;
import com.telmedor.tips.admin.beans.license.LicenseInfo;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ShowLicenseTest {

	private static final String NL = System.lineSeparator();

	private static AppLicenseInfo appLicense(Map<String, String> details) {
		LicenseInfo li = new LicenseInfo();
		li.setLicenseKey("KEY");
		li.setLicenseType("Subscription");
		li.setDuration(2);
		li.setNumUsers(25);
		li.setCustomerId("C7");
		li.setLicenseDetailsMap(details);
		AppLicenseInfo ali = new AppLicenseInfo();
		ali.setLicenseInfoList(List.of(li));
		// Built in the system zone so that the formatted activation date matches in whatever zone
		// the test runs.
		ali.setActivationDate(Date.from(LocalDateTime.of(2026, 3, 4, 5, 6, 7).atZone(ZoneId.systemDefault()).toInstant()));
		return ali;
	}

	@Test
	void printsTheFirstLicense() {
		String common = "LICENSE_KEY=KEY" + NL + "ACTIVATION_DATE=2026-03-04 05:06:07" + NL + "LICENSE_VALIDITY=Subscription" + NL
				+ "LICENSE_DURATION=2" + NL + "LICENSE_NUM_USERS=25" + NL + "CUSTOMER_ID=C7" + NL;
		// A LicensedFeatures detail adds LICENSED_FEATURES and a LICENSE_DURATION_UNITS line
		// showing days before the common lines, even though the details hold no units; with null
		// details, only the common lines are printed.
		assertEquals("LICENSED_FEATURES=3" + NL + "LICENSE_DURATION_UNITS=days" + NL + common,
				new ShowLicense().toString(appLicense(Map.of("LicensedFeatures", "3"))));
		assertEquals(common, new ShowLicense().toString(appLicense(null)));
	}

	@Test
	void nothingToPrintWithoutLicenses() {
		AppLicenseInfo ali = new AppLicenseInfo();
		ali.setLicenseInfoList(Collections.emptyList());
		// An empty license list gives null, not an empty string.
		assertNull(new ShowLicense().toString(ali));
	}
}
