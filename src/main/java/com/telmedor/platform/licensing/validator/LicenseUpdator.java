/*
 * Decodes a license key for a numeric product id and, only if decoding succeeds, stores it through
 * addLicense. The exit status is 0 on success and 1 on bad usage or any failure.
 */
package com.telmedor.platform.licensing.validator;

import com.telmedor.tips.admin.beans.license.LicenseInfo;

import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseUpdator {

	private static final String USAGE = "LicenseUpdator <ProductName> <ProductId> <LicenseKey>"; 
	private static final String LICENSE_UPDATOR_LOG4J_FILE = "/usr/local/telmedor/common/etc/licenseUpdatorLog4j2.xml";
	
	private static final Logger log = LoggerFactory.getLogger(LicenseUpdator.class); 
	
	public static void main(String[] args) {
		int ret = 1;
		String msg = null;
		
		if (args.length != 3) {
			System.out.println("ERROR - Invalid usage"); 
			System.out.println(USAGE);
			// Exiting here keeps the args[0] to args[2] reads below from throwing on a short
			// argument list.
			System.exit(ret); 
		}
		
		String productName = args[0];
		String productIdStr = args[1];
		String licenseKey = args[2];
		
		Configurator.initialize(null, LICENSE_UPDATOR_LOG4J_FILE);
		
		try {
			LicenseValidatorIf lvi = new LicenseValidator();
			Integer productId = new Integer(productIdStr);
			
			log.debug("Decoding the license " + licenseKey);
			
			// The two-argument decode throws on an invalid key, so nothing is stored unless
			// decoding passes.
			LicenseInfo li = lvi.decodeLicense(productId, licenseKey);
			// Stores the key as the decoder returned it, not the raw argument.
			lvi.addLicense(productId, li.getLicenseKey());
			msg = "Updated the license successfully";
			log.debug(msg);
			System.out.println("INFO - "+msg);
			ret = 0;
			
		} catch (Exception e) {
			msg = "Failed to update the license. ";
			System.out.println("ERROR - "+ msg + e.getMessage());
			log.error(msg, e);
		}
		
		System.exit(ret);
		
	}
}
