/*
 * Exercises LicenseValidator against an H2 database in a fresh temporary directory for each test,
 * reached through the license.db.url property. The tests cover each stage at which decode rejects
 * a key, the exceptions on an empty store, and a row written straight into the table with a key
 * that does not verify. Reads that decode that key throw, while writes that only touch the row
 * succeed.
 */
package com.telmedor.platform.licensing.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmedor.platform.licensing.common.InvalidLicenseException;
import com.telmedor.platform.licensing.common.NoLicenseException;
import com.telmedor.tips.admin.beans.license.ActivationStatusType;
import com.telmedor.tips.admin.beans.license.LicenseInfo;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseValidatorTest {

	private static final String KEY = UnverifiedKeys.ACCESS_KEY;

	@TempDir
	Path dir;

	private String dbUrl;
	private LicenseValidatorIf lvi;

	@BeforeEach
	void useTemporaryDatabase() {
		dbUrl = "jdbc:h2:" + dir.resolve("license");
		// The validator reads this property on every connection, so setting it before the calls is
		// enough.
		System.setProperty("license.db.url", dbUrl);
		lvi = new LicenseValidator();
	}

	@AfterEach
	void clearDatabase() {
		// Cleared so the property does not point later tests at a removed directory.
		System.clearProperty("license.db.url");
	}

	@Test
	void decodeRefusesKeysThatDoNotVerify() {
		// Each call fails at a later stage of decode: no block, then bad Base64, then too short,
		// then a signature that does not verify.
		String message = assertThrows(InvalidLicenseException.class, () -> lvi.decodeLicense(1, "not a key")).getMessage();
		assertEquals("The license key is not a license key block", message);
		message = assertThrows(InvalidLicenseException.class,
				() -> lvi.decodeLicense(1, "-----BEGIN ACCESS LICENSE KEY-----%%%%-----END ACCESS LICENSE KEY-----")).getMessage();
		assertEquals("The license key is not Base64 encoded", message);
		message = assertThrows(InvalidLicenseException.class,
				() -> lvi.decodeLicense(1, "-----BEGIN ACCESS LICENSE KEY-----QUJD-----END ACCESS LICENSE KEY-----")).getMessage();
		// QUJD decodes to three bytes, which is not more than the 256-byte signature.
		assertEquals("The license key is too short", message);
		message = assertThrows(InvalidLicenseException.class, () -> lvi.decodeLicense(1, "Access", KEY)).getMessage();
		assertEquals("The license key signature does not verify", message);
		// addLicense decodes first, so a key that does not verify never reaches the table.
		assertThrows(InvalidLicenseException.class, () -> lvi.addLicense(1, KEY));
	}

	@Test
	void emptyStoreHasNoLicenses() throws Exception {
		// An empty store gives empty arrays for reads, while calls that need a row throw
		// NoLicenseException.
		assertEquals(0, lvi.getLicenseInfo(1).length);
		assertEquals(0, lvi.getAppLicenseInfo(1).length);
		assertThrows(NoLicenseException.class, () -> lvi.isProductActive(1));
		assertThrows(NoLicenseException.class, () -> lvi.isLicenseActive(1, KEY));
		assertThrows(NoLicenseException.class, () -> lvi.deActivateLicense(1, KEY));
		// The deprecated product-wide variant also throws when the product has no rows.
		assertThrows(NoLicenseException.class, () -> lvi.updateLicenseActivationCheckCount(1, 3));
		assertThrows(NoLicenseException.class, () -> lvi.updateLicenseValidityCheckCount(1, KEY, 3));
		LicenseInfo li = new LicenseInfo();
		li.setLicenseKey(KEY);
		assertThrows(NoLicenseException.class, () -> lvi.setLicenseActivationStatus(1, li, ActivationStatusType.Activated));
		// Here the new key already fails its signature check before the old key is looked up.
		assertThrows(InvalidLicenseException.class, () -> lvi.updateLicense(1, "old key", KEY));
	}

	@Test
	void storedKeyIsDecodedAgainButItsRowChanges() throws Exception {
		// The validator makes the table on first use
		assertEquals(0, lvi.getLicenseInfo(1).length);
		try (Connection con = DriverManager.getConnection(dbUrl);
				PreparedStatement ps = con.prepareStatement("INSERT INTO license VALUES (1, ?, ?, 'NotActivated', 0, 0, 10)")) {
			ps.setString(1, KEY);
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		}
		// Every read decodes the stored key again, so these calls fail on its signature.
		assertThrows(InvalidLicenseException.class, () -> lvi.getLicenseInfo(1));
		assertThrows(InvalidLicenseException.class, () -> lvi.isLicenseActive(1, KEY));
		assertThrows(InvalidLicenseException.class, () -> lvi.isProductActive(1));
		// Deactivation reads only the stored status, so it works on this row; the second call
		// finds it already Deactivated.
		assertTrue(lvi.deActivateLicense(1, KEY));
		assertFalse(lvi.deActivateLicense(1, KEY));
		lvi.updateLicenseActivationCheckCount(1, KEY, 4);
		lvi.updateLicenseValidityCheckCount(1, 5);
		// Decoding fails inside the loop, the error is logged, and license_count stays 10.
		lvi.updateLicenseCountMultiplier();
		try (Connection con = DriverManager.getConnection(dbUrl);
				ResultSet rs = con.createStatement().executeQuery(
						"SELECT activation_status, activation_check_count, validity_check_count, license_count FROM license")) {
			assertTrue(rs.next());
			// Expects the status from deActivateLicense, activation count 4 set for the key,
			// validity count 5 set product wide, and the unchanged count.
			assertEquals("Deactivated 4 5 10", rs.getString(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getInt(4));
		}
	}
}
