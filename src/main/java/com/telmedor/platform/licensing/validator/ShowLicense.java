/*
 * Prints the license of one product, whose id is given on the command line, as KEY=value lines.
 * main asks a LicenseValidator for the product's AppLicenseInfo array and formats the first entry
 * through toString. It exits with 0 when an entry is printed, 2 when no license is found, and 1 on
 * bad usage or other errors.
 */
package com.telmedor.platform.licensing.validator;

import com.telmedor.platform.activation.common.PlatformUtils;
import com.telmedor.platform.licensing.common.NoLicenseException;
import com.telmedor.tips.admin.beans.license.AppLicenseInfo;
import com.telmedor.tips.admin.beans.license.LicenseInfo;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowLicense {

	private static final String USAGE = "ShowLicense <ProductId>"; 
	private static final String LICENSE_UPDATOR_LOG4J_FILE = "/usr/local/telmedor/common/etc/licenseUpdatorLog4j2.xml";
	/**
	 * Key in the license details map whose value is printed as LICENSED_FEATURES.
	 */
	private static final String LICENSED_FEATURES_KEY = "LicensedFeatures"; 

	private static final Logger log = LoggerFactory.getLogger(ShowLicense.class); 
	/**
	 * FastDateFormat is immutable and thread-safe, so one shared instance serves every call.
	 */
	private static final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", Locale.US);
	
	/**
	 * Uses only the first LicenseInfo in the list and returns null when the list is null or empty.
	 * When the details map exists, the feature and duration-unit lines come first; the fixed
	 * fields follow in every case, each ended by PlatformUtils.LINE_SEPARATOR.
	 */
	public String toString(AppLicenseInfo ali) {	
		
		StringBuilder sb = new StringBuilder();		
		List<LicenseInfo> licInfos = ali.getLicenseInfoList();
		LicenseInfo licInfo = null;
		
		if (licInfos != null && licInfos.size() > 0) {
			licInfo = licInfos.get(0);
			
			Map <String, String> licenseDetailsMap = licInfo.getLicenseDetailsMap();
			
			if(licenseDetailsMap != null) {
				
				String licensedFeatures = licenseDetailsMap.get(LICENSED_FEATURES_KEY);
				
				if (licensedFeatures != null)
					sb.append("LICENSED_FEATURES=" + licensedFeatures);
				else 
					sb.append("LICENSED_FEATURES=<not applicable>");
				
				sb.append(PlatformUtils.LINE_SEPARATOR);

				String licenseDurationUnits = licenseDetailsMap.get(LicenseValidatorIf.LICENSE_DURATION_UNITS);
				
				// When the map has no LicenseDurationUnits entry, the line falls back to the
				// default, giving LICENSE_DURATION_UNITS=days, so the output always names a unit.
				if (licenseDurationUnits != null)
					sb.append("LICENSE_DURATION_UNITS=" + licenseDurationUnits);
				else 
					sb.append("LICENSE_DURATION_UNITS=" + LicenseValidatorIf.LICENSE_DURATION_UNIT_DAYS);
				
				sb.append(PlatformUtils.LINE_SEPARATOR);

			}
			sb.append("LICENSE_KEY=" + licInfo.getLicenseKey());
			sb.append(PlatformUtils.LINE_SEPARATOR);
			// The activation date comes from the AppLicenseInfo rather than the LicenseInfo and is
			// formatted with the US-locale yyyy-MM-dd HH:mm:ss pattern.
			sb.append("ACTIVATION_DATE=" + dateFormat.format(ali.getActivationDate()));
			sb.append(PlatformUtils.LINE_SEPARATOR);							
			sb.append("LICENSE_VALIDITY=" + licInfo.getLicenseType());
			sb.append(PlatformUtils.LINE_SEPARATOR);
			sb.append("LICENSE_DURATION=" + licInfo.getDuration());
			sb.append(PlatformUtils.LINE_SEPARATOR);
			sb.append("LICENSE_NUM_USERS=" + licInfo.getNumUsers());
			sb.append(PlatformUtils.LINE_SEPARATOR);
			sb.append("CUSTOMER_ID=" + licInfo.getCustomerId());
			sb.append(PlatformUtils.LINE_SEPARATOR);
			
			return sb.toString();
		} else { 
			return null;
		}
	}
	
	public static void main(String[] args) {
		int ret = 1;
		String msg = null;
		
		if (args.length != 1) {
			System.out.println("ERROR - Invalid usage"); 
			System.out.println(USAGE);
			// Exiting here keeps the args[0] read below from throwing when no argument is given.
			System.exit(ret); 
		}

		String productIdStr = args[0];
		Configurator.initialize(null, LICENSE_UPDATOR_LOG4J_FILE);
		ShowLicense showLicense = new ShowLicense();
		
		try {
			LicenseValidatorIf lvi = new LicenseValidator();
			Integer productId = new Integer(productIdStr);
			log.debug("Decoding the license for the product Id="+productIdStr);

			AppLicenseInfo[] alis = lvi.getAppLicenseInfo(productId);
			
			AppLicenseInfo ali = null; 
			
			// Only the first entry is shown. An empty array is reported as no license with exit
			// status 2, the same status the NoLicenseException branch sets.
			if (alis.length > 0) {
				ali = alis[0]; 
				String licenseInfoDispStr = showLicense.toString(ali);
				// If toString returned null because the entry had no LicenseInfo, println prints
				// the text "null".
				System.out.println(licenseInfoDispStr);
				log.debug(licenseInfoDispStr);
				ret = 0;
			} else {
				ret = 2;
				msg = "No license configured for the product Id="+productIdStr;
				System.out.println("ERROR - "+msg);
				log.error(msg);
			}
			
		} catch (NoLicenseException e) {
			ret = 2;
			System.out.println("ERROR - "+ msg + e.getMessage());
			log.error(msg, e);			
		} catch (Exception e) {
			msg = "Failed to retrieve the licensing information. ";
			System.out.println("ERROR - "+ msg + e.getMessage());
			log.error(msg, e);
		}
		
		System.exit(ret);
	}
}
