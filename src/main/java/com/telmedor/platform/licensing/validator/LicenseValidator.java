/*
 * Checks signed license keys against a built-in RSA public key and keeps the installed keys in a
 * JDBC table, with their install date, activation status, check counts and user count. decode
 * turns a key into a LicenseInfo. The public methods pair that result with rows read by
 * findLicenses and change rows through execute; each of these opens its own connection and creates
 * the table when it is missing. Every read decodes the stored key again, so a row whose key fails
 * to verify makes that read throw, while the write methods touch only the row. getStatus combines
 * the row's activation status and install date with the decoded type and duration.
 */
package com.telmedor.platform.licensing.validator;

import com.telmedor.platform.licensing.common.InvalidLicenseException;
import com.telmedor.platform.licensing.common.LicenseSupportException;
import com.telmedor.platform.licensing.common.LicensingException;
import com.telmedor.platform.licensing.common.NoLicenseException;
import com.telmedor.tips.admin.beans.license.ActivationStatusType;
import com.telmedor.tips.admin.beans.license.AppLicenseInfo;
import com.telmedor.tips.admin.beans.license.LicenseInfo;
import com.telmedor.tips.admin.beans.license.LicenseStatusType;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates the application license keys against the vendor's public key and keeps the installed
 * licenses in the license database.
 *
 * A key is the Base64 body of a "-----BEGIN name LICENSE KEY-----" block: the license text, a
 * java.util.Properties document, followed by its SHA256withRSA signature.
 */
public class LicenseValidator implements LicenseValidatorIf {

	/**
	 * The vendor's public key (X.509, Base64). Every key must verify against it.
	 */
	private static final String VENDOR_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2VRSJQuxRtx9+PkkzGYVK+x6M7isztSBRhHKYwPwXwuv2G+r9N+pzX7capaXwEFmRwYGTYideTC7lOJv+ydGi02Tsj3GGHS1HnPp4w+SSIvjNVBRhPxyVPEB/zswH4xOkTmtlemu7O1ytMlddQ3MdofVnXz8gJcACDwdT4NkSmShIQsgtIvlwhHsfm9fZAAlSI7iSdnNzFAoSZoBopNrOKRTH3F6PKkS1QBZkeTDXiAhH+HztcJbMwAcRyK4z4URGRhDlmhfI6/Ih3nGDtzjikat4iaEe9bxrwdVGMMdjM2S7tH58B2Iu6Sr4w9aWAIsbQ2L5MS/GsLkUC62Au3MHQIDAQAB";
	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	/**
	 * The signature is the last 256 bytes of the decoded body and decode splits there, so a body
	 * of 300 bytes gives 44 bytes of license text and 256 of signature.
	 */
	private static final int SIGNATURE_LENGTH = 256;
	/**
	 * Group 1 is the block name, and the backreference makes the END line repeat it. The lazy
	 * groups stop at the first matching END, and DOTALL lets the Base64 body span lines. For an
	 * ACCESS block around QUJD, group 2 is QUJD.
	 */
	private static final Pattern LICENSE_KEY_PATTERN = Pattern.compile("-----BEGIN (.*?) LICENSE KEY-----(.*?)-----END \\1 LICENSE KEY-----", Pattern.DOTALL);

	// The system property that moves the license database
	private static final String LICENSE_DB_URL_PROPERTY = "license.db.url";
	/**
	 * Used when the license.db.url system property is unset. The property is read on every
	 * connection, so setting it at run time, as the tests do, takes effect for the next call.
	 */
	private static final String DEFAULT_LICENSE_DB_URL = "jdbc:h2:/usr/local/telmedor/common/db/license";
	/**
	 * Run on every connection. The primary key allows a key only once per product; addLicense
	 * checks for the pair itself before inserting, so a repeat gets its own message rather than a
	 * constraint error.
	 */
	private static final String CREATE_LICENSE_TABLE = "CREATE TABLE IF NOT EXISTS license (product_id INT NOT NULL, "
			+ "license_key VARCHAR NOT NULL, install_date TIMESTAMP NOT NULL, activation_status VARCHAR(32) NOT NULL, "
			+ "activation_check_count INT NOT NULL, validity_check_count INT NOT NULL, license_count INT NOT NULL, "
			+ "PRIMARY KEY (product_id, license_key))";
	/**
	 * findLicenses appends the WHERE filter and ORDER BY install_date to this query.
	 */
	private static final String SELECT_LICENSES = "SELECT product_id, license_key, install_date, activation_status, "
			+ "activation_check_count, validity_check_count, license_count FROM license";

	// Properties of the license text
	private static final String PRODUCT_ID = "ProductId";
	private static final String LICENSE_TYPE = "LicenseType";
	private static final String DURATION = "Duration";
	private static final String NUM_USERS = "NumUsers";
	private static final String CUSTOMER_ID = "CustomerId";
	private static final String HARDWARE_TYPE = "HardwareType";
	/**
	 * These six properties fill the LicenseInfo fields. decode copies every other property of the
	 * license text into the details map, where later lookups such as the duration units and the
	 * support expiry find them.
	 */
	private static final List<String> LICENSE_FIELDS = Arrays.asList(PRODUCT_ID, LICENSE_TYPE, DURATION, NUM_USERS, CUSTOMER_ID, HARDWARE_TYPE);
	private static final String LICENSE_USER_DATATYPE = "LicenseUserDatatype";
	/**
	 * updateLicenseCountMultiplier treats a license as device based when its LicenseUserDatatype
	 * detail equals this value.
	 */
	private static final String LICENSE_USER_DATATYPE_DEVICE = "device";

	// Details that the validator adds to the decoded license
	private static final String LICENSE_INSTALL_DATE = "LicenseInstallDate";
	/**
	 * addStoredDetails puts the install date (epoch milliseconds in decimal) and the activation
	 * check count into the details map; installDate and getAppLicenseInfo parse the date back with
	 * Long.parseLong.
	 */
	private static final String LICENSE_ACTIVATION_CHECK_COUNT = "LicenseActivationCheckCount";

	private static final Logger log = LoggerFactory.getLogger(LicenseValidator.class);

	/**
	 * A row of the license table
	 */
	private static class StoredLicense {
		int productId;
		String licenseKey;
		Timestamp installDate;
		String activationStatus;
		int activationCheckCount;
		int validityCheckCount;
		/**
		 * The stored user count, set from the key's NumUsers on install and on update.
		 * getLicenseInfo reports it instead of the decoded NumUsers, so a row can carry a count
		 * that differs from its key.
		 */
		int licenseCount;
	}

	@Override
	public LicenseInfo[] getProfilerLicenseInfo(int productId) throws LicensingException {
		// Gives the same result as getLicenseInfo.
		return getLicenseInfo(productId);
	}

	@Override
	public LicenseInfo[] getLicenseInfo(int productId) throws LicensingException {
		// Rows come in install order and each key is decoded again, so a single stored key that
		// fails to verify makes the whole call throw. Only Active licenses are returned; when
		// there are none, the result is an empty array.
		List<LicenseInfo> active = new ArrayList<LicenseInfo>();
		for (StoredLicense stored : findLicenses(productId, null)) {
			LicenseInfo li = decodeStoredLicense(stored);
			if (getStatus(li, stored) == LicenseStatusType.Active) {
				// Replaces the key's NumUsers with the stored count and records the Active status
				// under LICENSE_STATUS_KEY in the details map.
				li.setNumUsers(stored.licenseCount);
				li.getLicenseDetailsMap().put(LICENSE_STATUS_KEY, LicenseStatusType.Active.name());
				active.add(li);
			}
		}
		return active.toArray(new LicenseInfo[0]);
	}

	@Override
	public AppLicenseInfo[] getAppLicenseInfo(int productId) throws LicensingException {
		LicenseInfo[] licenses = getLicenseInfo(productId);
		// When no license is active, the result is an empty array rather than an entry holding an
		// empty list.
		if (licenses.length == 0) {
			return new AppLicenseInfo[0];
		}
		AppLicenseInfo ali = new AppLicenseInfo();
		ali.setLicenseInfoList(Arrays.asList(licenses));
		// The first entry is the earliest installed active license, because findLicenses orders
		// rows by install_date. Its install date, which addStoredDetails put in the details,
		// becomes the activation date.
		ali.setActivationDate(new Date(Long.parseLong(licenses[0].getLicenseDetailsMap().get(LICENSE_INSTALL_DATE))));
		return new AppLicenseInfo[] { ali };
	}

	@Override
	public LicenseInfo decodeLicense(int productId, String licenseKey) throws InvalidLicenseException, LicensingException {
		// The product name from LicensedApp is used only in the wrong-product error message.
		return decodeLicense(productId, LicensedApp.getAppName(productId), licenseKey);
	}

	@Override
	public LicenseInfo decodeLicense(int productId, String productName, String licenseKey) throws InvalidLicenseException, LicensingException {
		// Verifies the key first, then adds the row's install date and check counts. A key that is
		// not installed gets the current time and zero counts, and nothing is written.
		LicenseInfo li = decode(productId, productName, licenseKey);
		List<StoredLicense> stored = findLicenses(productId, licenseKey);
		addStoredDetails(li, stored.isEmpty() ? null : stored.get(0));
		return li;
	}

	@Override
	public LicenseInfo addLicense(int productId, String licenseKey) throws LicensingException {
		// Verification and the product check happen before any database access, so a bad key
		// throws InvalidLicenseException and leaves the table unchanged.
		LicenseInfo li = decode(productId, LicensedApp.getAppName(productId), licenseKey);
		// This check runs on its own connection, before and apart from the insert below.
		if (!findLicenses(productId, licenseKey).isEmpty()) {
			throw new LicensingException("The license key is already installed for the product Id=" + productId);
		}
		// Sets the install date to now in the details map. installDate reads that same value for
		// the row, so the returned LicenseInfo and the row agree.
		addStoredDetails(li, null);
		// New rows start NotActivated, with both check counts at zero and license_count taken from
		// the key's NumUsers.
		execute("INSERT INTO license (product_id, license_key, install_date, activation_status, activation_check_count, "
				+ "validity_check_count, license_count) VALUES (?, ?, ?, ?, 0, 0, ?)", productId, licenseKey,
				installDate(li), ActivationStatusType.NotActivated.name(), li.getNumUsers());
		log.info("Installed a license for the product Id=" + productId);
		return li;
	}

	@Override
	public LicenseInfo updateLicense(int productId, String oldLicenseKey, String newLicenseKey) throws InvalidLicenseException,
		LicenseSupportException, LicensingException {
		// The new key is verified before the old row is looked up, so a bad new key throws on its
		// signature even when the old key is missing. Its install date is the current time unless
		// the new key already has a row.
		LicenseInfo newLi = decodeLicense(productId, newLicenseKey);
		List<StoredLicense> stored = findLicenses(productId, oldLicenseKey);
		// A missing old key is reported as InvalidLicenseException, not NoLicenseException.
		if (stored.isEmpty()) {
			throw new InvalidLicenseException("The license key to be updated is not installed for the product Id=" + productId);
		}
		// The old key is decoded again, so an old key that no longer verifies also stops the
		// update.
		String oldSupportExpiry = decodeStoredLicense(stored.get(0)).getLicenseDetailsMap().get(LICENSE_SUPPORT_EXPIRY);
		String newSupportExpiry = newLi.getLicenseDetailsMap().get(LICENSE_SUPPORT_EXPIRY);
		// Checked only when both keys carry a support expiry. The values are compared as trimmed
		// longs and an equal expiry passes. Example: old 2000 and new 1500 throws, while new 2500
		// passes.
		if (oldSupportExpiry != null && newSupportExpiry != null
				&& Long.parseLong(newSupportExpiry.trim()) < Long.parseLong(oldSupportExpiry.trim())) {
			throw new LicenseSupportException("The support of the new license expires before the support of the old license");
		}
		// Rewrites the key in place: the install date and license_count come from the new key,
		// while the activation status and both check counts stay as they were. A new key that is
		// already installed for the product clashes with the primary key and surfaces as
		// LicensingException from execute.
		execute("UPDATE license SET license_key = ?, install_date = ?, license_count = ? WHERE product_id = ? AND license_key = ?",
				newLicenseKey, installDate(newLi), newLi.getNumUsers(), productId, oldLicenseKey);
		log.info("Updated a license for the product Id=" + productId);
		return newLi;
	}

	@Override
	public LicenseStatusType isProductActive(int productId) throws NoLicenseException, InvalidLicenseException, LicensingException {
		// Returns Active as soon as one row is Active; otherwise it returns the status of the
		// earliest installed row, so rows that are Expired then Inactive give Expired. No rows
		// throws NoLicenseException, and a row whose key fails to decode throws before later rows
		// are checked.
		LicenseStatusType firstStatus = null;
		for (StoredLicense stored : findLicenses(productId, null)) {
			LicenseStatusType status = getStatus(decodeStoredLicense(stored), stored);
			if (status == LicenseStatusType.Active) {
				return status;
			}
			if (firstStatus == null) {
				firstStatus = status;
			}
		}
		if (firstStatus == null) {
			throw new NoLicenseException("No license installed for the product Id=" + productId);
		}
		return firstStatus;
	}

	@Override
	public boolean isLicenseActive(int productId, String licenseKey) throws NoLicenseException, InvalidLicenseException, LicensingException {
		// Throws NoLicenseException when the pair has no row. The key is then decoded again, so a
		// stored key that does not verify throws InvalidLicenseException.
		StoredLicense stored = findLicense(productId, licenseKey);
		return getStatus(decodeStoredLicense(stored), stored) == LicenseStatusType.Active;
	}

	@Override
	public boolean deActivateLicense(int productId, String licenseKey) throws NoLicenseException, LicensingException {
		// Reads only the stored status and does not decode the key, so it works on rows whose key
		// no longer verifies. Returns true only for the call that changes the status; a second
		// call returns false.
		if (ActivationStatusType.Deactivated.name().equals(findLicense(productId, licenseKey).activationStatus)) {
			return false;
		}
		setActivationStatus(productId, licenseKey, ActivationStatusType.Deactivated);
		return true;
	}

	@Override
	@Deprecated
	public void updateLicenseActivationCheckCount(int productId, int checkCount) throws NoLicenseException, LicensingException {
		// A null key makes updateCount set the column on every row of the product.
		updateCount("activation_check_count", productId, null, checkCount);
	}

	@Override
	public void updateLicenseActivationCheckCount(int productId, String licenseKey, int checkCount)
			throws NoLicenseException, LicensingException {
		updateCount("activation_check_count", productId, licenseKey, checkCount);
	}

	@Override
	@Deprecated
	public void updateLicenseValidityCheckCount(int productId, int checkCount) throws NoLicenseException, LicensingException {
		updateCount("validity_check_count", productId, null, checkCount);
	}

	@Override
	public void updateLicenseValidityCheckCount(int productId, String licenseKey, int checkCount)
			throws NoLicenseException, LicensingException {
		updateCount("validity_check_count", productId, licenseKey, checkCount);
	}

	@Override
	public void setLicenseActivationStatus(int productId, LicenseInfo licenseInfo, ActivationStatusType activationStatus)
			throws LicensingException {
		// Only the key of licenseInfo is used; its other fields are ignored.
		setActivationStatus(productId, licenseInfo.getLicenseKey(), activationStatus);
	}

	@Override
	public void updateLicenseCountMultiplier() {
		try {
			for (StoredLicense stored : findLicenses(null, null)) {
				try {
					LicenseInfo li = decodeStoredLicense(stored);
					if (LICENSE_USER_DATATYPE_DEVICE.equals(li.getLicenseDetailsMap().get(LICENSE_USER_DATATYPE))) {
						execute("UPDATE license SET license_count = ? WHERE product_id = ? AND license_key = ?",
								li.getNumUsers(), stored.productId, stored.licenseKey);
					}
				} catch (LicensingException e) {
					log.error("Failed to update the count of a license of the product Id=" + stored.productId, e);
				}
			}
		} catch (LicensingException e) {
			log.error("Failed to update the count of the device based licenses", e);
		}
	}

	/**
	 * Verifies the license key and returns its fields, without the stored details.
	 */
	private LicenseInfo decode(int productId, String productName, String licenseKey) throws InvalidLicenseException, LicensingException {
		// Uses find, not matches, so text around the block is ignored and only the first block is
		// used.
		Matcher matcher = LICENSE_KEY_PATTERN.matcher(licenseKey);
		if (!matcher.find()) {
			throw new InvalidLicenseException("The license key is not a license key block");
		}
		byte[] body;
		try {
			// Whitespace, line breaks included, is removed before decoding. Characters outside the
			// Base64 alphabet, such as %, make the decoder throw IllegalArgumentException.
			body = Base64.getDecoder().decode(matcher.group(2).replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new InvalidLicenseException("The license key is not Base64 encoded");
		}
		// At least one text byte must come before the 256-byte signature; four Base64 characters
		// decode to three bytes and fail here.
		if (body.length <= SIGNATURE_LENGTH) {
			throw new InvalidLicenseException("The license key is too short");
		}
		// All bytes but the last 256 are the license text, and the signature is checked over
		// exactly these bytes.
		byte[] text = Arrays.copyOf(body, body.length - SIGNATURE_LENGTH);
		boolean verified;
		try {
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(VENDOR_PUBLIC_KEY))));
			verifier.update(text);
			verified = verifier.verify(Arrays.copyOfRange(body, text.length, body.length));
		} catch (SignatureException e) {
			verified = false;
		} catch (GeneralSecurityException e) {
			throw new LicensingException("Failed to verify the license key", e);
		}
		if (!verified) {
			throw new InvalidLicenseException("The license key signature does not verify");
		}

		Properties props = new Properties();
		try {
			// The verified text is read as UTF-8 Properties; a malformed Unicode escape makes load
			// throw IllegalArgumentException.
			props.load(new StringReader(new String(text, StandardCharsets.UTF_8)));
		} catch (IOException | IllegalArgumentException e) {
			throw new InvalidLicenseException("The license text is not readable");
		}
		// ProductId must be present, numeric after trimming and equal to the requested product, so
		// a key for another product fails even with a valid signature.
		if (getIntProperty(props, PRODUCT_ID) != productId) {
			throw new InvalidLicenseException("The license key is not for the product " + productName);
		}
		LicenseInfo li = new LicenseInfo();
		li.setLicenseKey(licenseKey);
		try {
			// The trimmed value must equal a LicenseType constant name exactly, case included; any
			// other value fails.
			li.setLicenseType(LicenseType.valueOf(getProperty(props, LICENSE_TYPE)).name());
		} catch (IllegalArgumentException e) {
			throw new InvalidLicenseException("The license type is not valid");
		}
		li.setDuration(getIntProperty(props, DURATION));
		li.setNumUsers(getIntProperty(props, NUM_USERS));
		// CustomerId and HardwareType are optional and kept untrimmed; absent values stay null.
		li.setCustomerId(props.getProperty(CUSTOMER_ID));
		li.setHardwareType(props.getProperty(HARDWARE_TYPE));
		// This map stays mutable because addStoredDetails and getLicenseInfo add entries to it
		// later.
		Map<String, String> details = new HashMap<String, String>();
		for (String name : props.stringPropertyNames()) {
			if (!LICENSE_FIELDS.contains(name)) {
				details.put(name, props.getProperty(name));
			}
		}
		li.setLicenseDetailsMap(details);
		// The minimum applies only to subscriptions and is measured in days. For example, Duration
		// 1 with the units detail equal to LICENSE_DURATION_UNIT_YEAR counts as 365 days.
		if (LicenseType.Subscription.name().equals(li.getLicenseType()) && getDurationDays(li) < MIN_SUBSCRIPTION_DAYS) {
			throw new InvalidLicenseException("The subscription is shorter than " + MIN_SUBSCRIPTION_DAYS + " days");
		}
		return li;
	}

	/**
	 * Values are trimmed; a missing property throws InvalidLicenseException naming it, for example
	 * "The license has no Duration".
	 */
	private static String getProperty(Properties props, String name) throws InvalidLicenseException {
		String value = props.getProperty(name);
		if (value == null) {
			throw new InvalidLicenseException("The license has no " + name);
		}
		return value.trim();
	}

	/**
	 * Example: NumUsers=abc gives "The license NumUsers is not a number", while a missing value
	 * gives the getProperty message instead.
	 */
	private static int getIntProperty(Properties props, String name) throws InvalidLicenseException {
		try {
			return Integer.parseInt(getProperty(props, name));
		} catch (NumberFormatException e) {
			throw new InvalidLicenseException("The license " + name + " is not a number");
		}
	}

	/**
	 * Returns the license duration in days
	 */
	private static long getDurationDays(LicenseInfo li) {
		// Units are compared exactly with the two year constants; a missing or different value
		// leaves the duration in days. A year counts as 365 days, and the long factor keeps large
		// durations from overflowing an int.
		String units = li.getLicenseDetailsMap().get(LICENSE_DURATION_UNITS);
		if (LICENSE_DURATION_UNIT_YEAR.equals(units) || LICENSE_DURATION_UNIT_YEARS.equals(units)) {
			return li.getDuration() * 365L;
		}
		return li.getDuration();
	}

	/**
	 * Adds the install date and the check counts of the stored license, or those of a new one.
	 */
	private static void addStoredDetails(LicenseInfo li, StoredLicense stored) {
		// Writes into the LicenseInfo's own details map. With no row, the install date is now and
		// both counts are zero.
		Map<String, String> details = li.getLicenseDetailsMap();
		details.put(LICENSE_INSTALL_DATE, String.valueOf(stored == null ? System.currentTimeMillis() : stored.installDate.getTime()));
		details.put(LICENSE_ACTIVATION_CHECK_COUNT, String.valueOf(stored == null ? 0 : stored.activationCheckCount));
		details.put(LICENSE_VALIDITY_CHECK_COUNT, String.valueOf(stored == null ? 0 : stored.validityCheckCount));
	}

	private static Timestamp installDate(LicenseInfo li) {
		// Valid only after addStoredDetails has put the install date in the details map.
		return new Timestamp(Long.parseLong(li.getLicenseDetailsMap().get(LICENSE_INSTALL_DATE)));
	}

	private LicenseInfo decodeStoredLicense(StoredLicense stored) throws LicensingException {
		// The stored key goes through full verification again on each read.
		LicenseInfo li = decode(stored.productId, LicensedApp.getAppName(stored.productId), stored.licenseKey);
		addStoredDetails(li, stored);
		return li;
	}

	/**
	 * Inactive when deactivated, Expired when an evaluation or subscription has passed its
	 * duration since it was installed, else Active.
	 */
	private static LicenseStatusType getStatus(LicenseInfo li, StoredLicense stored) {
		// Deactivation is checked first, so a deactivated license reads Inactive even after it
		// would have expired; NotActivated and Activated rows are not told apart here.
		if (ActivationStatusType.Deactivated.name().equals(stored.activationStatus)) {
			return LicenseStatusType.Inactive;
		}
		// Every type but Permanent expires, and the boundary is strict: a Subscription of 30 days
		// installed at time T is Active up to T plus 30 days and Expired a millisecond later.
		if (!LicenseType.Permanent.name().equals(li.getLicenseType())
				&& System.currentTimeMillis() > stored.installDate.getTime() + TimeUnit.DAYS.toMillis(getDurationDays(li))) {
			return LicenseStatusType.Expired;
		}
		return LicenseStatusType.Active;
	}

	private Connection getConnection() throws SQLException {
		// The URL is read from the system property on every call, with the built-in default as
		// fallback.
		Connection con = DriverManager.getConnection(System.getProperty(LICENSE_DB_URL_PROPERTY, DEFAULT_LICENSE_DB_URL));
		try (Statement st = con.createStatement()) {
			// Creating the table on every connection lets any first call, read or write, work
			// against an empty database.
			st.execute(CREATE_LICENSE_TABLE);
		} catch (SQLException e) {
			// The connection is closed here because the caller never receives it when table
			// creation fails.
			con.close();
			throw e;
		}
		return con;
	}

	/**
	 * Returns the stored licenses in install order, of every product when productId is null and
	 * of every key when licenseKey is null.
	 */
	private List<StoredLicense> findLicenses(Integer productId, String licenseKey) throws LicensingException {
		// The key filter applies only together with a product id; a null product id returns every
		// row, whatever key is passed.
		List<Object> params = new ArrayList<Object>();
		String sql = SELECT_LICENSES;
		if (productId != null) {
			sql += " WHERE product_id = ?";
			params.add(productId);
			if (licenseKey != null) {
				sql += " AND license_key = ?";
				params.add(licenseKey);
			}
		}
		List<StoredLicense> licenses = new ArrayList<StoredLicense>();
		// Resources close in reverse order: the result set, then the statement, then the
		// connection.
		try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql + " ORDER BY install_date", params.toArray());
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				StoredLicense stored = new StoredLicense();
				stored.productId = rs.getInt("product_id");
				stored.licenseKey = rs.getString("license_key");
				stored.installDate = rs.getTimestamp("install_date");
				stored.activationStatus = rs.getString("activation_status");
				stored.activationCheckCount = rs.getInt("activation_check_count");
				stored.validityCheckCount = rs.getInt("validity_check_count");
				stored.licenseCount = rs.getInt("license_count");
				licenses.add(stored);
			}
		} catch (SQLException e) {
			throw new LicensingException("Failed to read the license database", e);
		}
		return licenses;
	}

	private StoredLicense findLicense(int productId, String licenseKey) throws LicensingException {
		// The primary key allows at most one row per product and key, so the first element is the
		// only one.
		List<StoredLicense> stored = findLicenses(productId, licenseKey);
		if (stored.isEmpty()) {
			throw new NoLicenseException("The license key is not installed for the product Id=" + productId);
		}
		return stored.get(0);
	}

	private void setActivationStatus(int productId, String licenseKey, ActivationStatusType activationStatus) throws LicensingException {
		// Zero rows updated means the pair is not installed.
		if (execute("UPDATE license SET activation_status = ? WHERE product_id = ? AND license_key = ?",
				activationStatus.name(), productId, licenseKey) == 0) {
			throw new NoLicenseException("The license key is not installed for the product Id=" + productId);
		}
	}

	/**
	 * Stores the count in the column for the license key, or for every license of the product
	 * when licenseKey is null.
	 */
	private void updateCount(String column, int productId, String licenseKey, int count) throws LicensingException {
		// Callers pass only the two fixed column names, which are spliced into the SQL, while the
		// values go in as parameters. Zero rows updated throws NoLicenseException, both for an
		// unknown key and for a product with no rows.
		String sql = "UPDATE license SET " + column + " = ? WHERE product_id = ?";
		int updated = licenseKey == null ? execute(sql, count, productId)
				: execute(sql + " AND license_key = ?", count, productId, licenseKey);
		if (updated == 0) {
			throw new NoLicenseException("No license installed for the product Id=" + productId);
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameter indexes start at 1, and setObject lets the driver pick the SQL type
			// from each Java value.
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/**
	 * Runs an insert or update and returns the number of rows changed
	 */
	private int execute(String sql, Object... params) throws LicensingException {
		// Each statement runs on its own connection, so consecutive calls, such as the duplicate
		// check and the insert in addLicense, do not share one.
		try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new LicensingException("Failed to update the license database", e);
		}
	}
}
