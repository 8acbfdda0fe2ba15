package com.telmedor.platform.licensing.validator;

import com.telmedor.platform.activation.ActivationClientIf;
import com.telmedor.platform.licensing.common.InactiveLicenseException;
import com.telmedor.platform.licensing.common.InvalidLicenseException;
import com.telmedor.platform.licensing.common.LicenseSupportException;
import com.telmedor.platform.licensing.common.LicensingException;
import com.telmedor.platform.licensing.common.NoLicenseException;
import com.telmedor.tips.admin.beans.license.ActivationStatusType;
import com.telmedor.tips.admin.beans.license.AppLicenseInfo;
import com.telmedor.tips.admin.beans.license.LicenseInfo;
import com.telmedor.tips.admin.beans.license.LicenseStatusType;
import com.telmedor.tips.common.TipsException;

/**
 * Interface to validate and manage the application license keys.
 *
 */
public interface LicenseValidatorIf extends ActivationClientIf {
	
	// The following are allocated from the LicenseDetails key-value pairs of LicenseInfo object.
	public static final String LICENSE_STATUS_KEY = "LicenseStatus";
	/**
	 * These string values are the map keys themselves. Changing one stops lookups from finding
	 * entries stored under the old text.
	 */
	public static final String LICENSE_CAUSE_KEY = "LicenseCause";
	/**
	 * LicenseDecoder reads this entry from the decoded details map and forwards it to the handler
	 * script as a string.
	 */
	public static final String LICENSE_VALIDITY_CHECK_COUNT = "LicenseValidityCheckCount";
	/**
	 * LicenseDecoder forwards this entry to the handler script in the same way, as a string.
	 */
	public static final String LICENSE_EMBED_TYPE = "LicenseEmbedType";
	// denotes the key which holds the license duration units
	public static final String LICENSE_DURATION_UNITS = "LicenseDurationUnits"; 
	/**
	 * ShowLicense reports this unit when a license has no LicenseDurationUnits entry.
	 */
	public static final String LICENSE_DURATION_UNIT_DAYS = "days"; // default 
	/**
	 * "year" and "years" are distinct strings, so a check against one of them does not match the
	 * other.
	 */
	public static final String LICENSE_DURATION_UNIT_YEAR = "year";
	public static final String LICENSE_DURATION_UNIT_YEARS = "years";
	// denotes the key which holds the support services expiry period
	public static final String LICENSE_SUPPORT_EXPIRY = "LicenseSupportExpiry"; 
	
	// minimum no of subscription license days for subscription validity
	public static final int MIN_SUBSCRIPTION_DAYS = 365; 
	
	/**
	 * Returns the LicenseInfo objects of the active licenses for the input applicaton. 
	 * Empty array is returned if there are no active licenses. 
	 * @param productId the product id
	 * 
	 * @return Array of LicenseInfo objects. Empty array is returned if there are no active licenses.
	 * @throws NoLicenseException
	 */
	public LicenseInfo[] getProfilerLicenseInfo(int productId) throws NoLicenseException, InvalidLicenseException, InactiveLicenseException, LicensingException;


	/**
	 * Returns the LicenseInfo objects of the active licenses for the input applicaton.
	 * Empty array is returned if there are no active licenses.
	 *
	 * @param productId the product id
	 *
	 * @return Array of LicenseInfo objects. Empty array is returned if there are no active licenses.
	 * @throws NoLicenseException, InvalidLicenseException, InactiveLicenseException, LicensingException
	 */
	public LicenseInfo[] getLicenseInfo(int productId) throws NoLicenseException, InvalidLicenseException, InactiveLicenseException, LicensingException;


	/**
	 * Returns the AppLicenseInfo objects of the active licenses for the input applicaton.
	 * Empty array is returned if there are no active licenses.
	 *
	 * @param productId the product id
	 *
	 * @return Array of AppLicenseInfo objects. Empty array is returned if there are no active licenses.
	 * @throws NoLicenseException, InvalidLicenseException, InactiveLicenseException, LicensingException
	 */
    public AppLicenseInfo[] getAppLicenseInfo(int productId) throws NoLicenseException, InvalidLicenseException, InactiveLicenseException, LicensingException;

	/**
	 * Decodes and retrieves the LicenseInfo object of input license string.
	 * Decoded LicenseInfo object is retrieved without needing to persist the input license key. 
	 * @param productId application id for the input license 
	 * @param licenseKey the license key
	 * @return LicenseInfo the decoded license info object
	 * @throws InvalidLicenseException
	 * @throws LicensingException
	 */
	public LicenseInfo decodeLicense(int productId, String licenseKey) throws InvalidLicenseException, LicensingException;

	/**
	 * Decodes and retrieves the LicenseInfo object of input license string.
	 * Decoded LicenseInfo object is retrieved without needing to persist the input license key. 
	 * @param productId application id for the input license 
	 * @param productName name of the product
	 * @param licenseKey the license key
	 * @return LicenseInfo the decoded license info object
	 * @throws InvalidLicenseException
	 * @throws LicensingException
	 */
	public  LicenseInfo decodeLicense(int productId, String productName, String licenseKey) throws InvalidLicenseException, LicensingException;


	/**
	 * Add the input license key to the database.
	 * 
	 * @param productId the product id for the input license
	 * @param licenseKey the license key
	 * 
	 * @return the populated LicenseInfo for the added key
	 * @throws InvalidLicenseException 
	 * @throws LicenseSupportException 
	 * @throws LicensingException 
	 * @throws TipsException 
	 */
	public LicenseInfo addLicense(int productId, String licenseKey) throws InvalidLicenseException, LicenseSupportException, LicensingException, TipsException;

	
	/**
	 * Updates the stored old license key with the new key, if the new key is valid 
	 * @param productId The product Id of the license being updated. 
	 * @param oldLicenseKey The old license key 
	 * @param newLicenseKey The new license key
	 * @return the LicenseInfo object from the new installed key
	 * @throws InvalidLicenseException If the new key is invalid or the old key does not exist. 
	 * @throws LicenseSupportException The new license support timestamp is behind the old license
	 * @throws LicensingException If an error occurred while installing the new license key. 
	 */
	public LicenseInfo updateLicense(int productId, String oldLicenseKey, String newLicenseKey) throws InvalidLicenseException, 
		LicenseSupportException, LicensingException;

	
	/**
	 * Checks the license status of the application.
	 *  
	 * @param productId the application id
	 * 
	 * @return one of LicenseStatusType enumeration is active 
	 * @throws InvalidLicenseException 
	 * @throws NoLicenseException
	 * @throws LicensingException 
	 */
	public LicenseStatusType isProductActive(int productId) throws NoLicenseException, InvalidLicenseException, LicensingException; 
	
	/**
	 * Checks whether the licenseKey is active
	 * 
	 * @param productId the application id
	 * @param licenseKey the corresponding application license key
	 *  
	 * @return true if active else false
	 * @throws InvalidLicenseException 
	 * @throws NoLicenseException
	 * @throws LicensingException 
	 */
	public boolean isLicenseActive(int productId, String licenseKey) throws NoLicenseException, InvalidLicenseException, LicensingException; 
	
	
	/**
	 * Deactivates a license
	 * 
	 * @param productId 
	 * 				Product Id of the license to be deactivated
	 *
	 * @param licenseKey
	 * 				Key of the license to be deactivated
	 * @return 
	 * 				true if successful else false
	 *  
	 * @throws NoLicenseException
	 * @throws LicensingException 
	 */
	public boolean deActivateLicense(int productId, String licenseKey) throws NoLicenseException, LicensingException; 
	
	
	/**
	 * Update license check count.
	 * 
	 * @param productId
	 * @param checkCount
	 * @throws NoLicenseException
	 * @throws LicensingException
	 */
	@Deprecated
	public void updateLicenseActivationCheckCount(int productId, int checkCount)
			throws NoLicenseException, LicensingException;

	
	/**
	 * Update license check count for a specific license 
	 * 
	 * @param productId application id of the license
	 * @param licenseKey key of the license to be updated
	 * @param checkCount check count for the license
	 * @throws NoLicenseException
	 * @throws LicensingException
	 */
	public void updateLicenseActivationCheckCount(int productId, String licenseKey, int checkCount) 
			throws NoLicenseException, LicensingException;
	
	
	/**
	 * Update license validity check count.
	 * 
	 * @param productId
	 * @param checkCount
	 * @throws NoLicenseException
	 * @throws LicensingException
	 */
	@Deprecated
	public void updateLicenseValidityCheckCount(int productId, int checkCount)
			throws NoLicenseException, LicensingException;

	
	/**
	 * Update validity check count for a specific license. 
	 * 
	 * @param productId
	 * @param licenseKey
	 * @param checkCount
	 * @throws NoLicenseException
	 * @throws LicensingException
	 */
	public void updateLicenseValidityCheckCount(int productId, String licenseKey, int checkCount) 
			throws NoLicenseException, LicensingException;

	
	/**
	 *  Sets the activation status of the input license.
	 * 
	 * @param productId
	 * @param licenseInfo
	 * @param activationStatus
	 * @throws LicensingException
	 */
	public void setLicenseActivationStatus(int productId, LicenseInfo licenseInfo, ActivationStatusType activationStatus) 
			throws LicensingException;
	
	/**
	 * Updates the stored count of the device based licenses.
	 * 
	 */
	public void updateLicenseCountMultiplier();
	
	
}
