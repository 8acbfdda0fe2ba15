/*
 * Command-line tool that installs a license key for a numeric product id and exits with status 0
 * on success, or 1 on bad usage or any failure. It checks the arguments, sets up logging from a
 * fixed Log4j2 file, and hands the key to a LicenseValidator through addLicense.
 */
package com.telmedor.platform.licensing.validator;

import com.telmedor.tips.admin.beans.license.LicenseInfo;
import com.telmedor.tips.utils.PrintUtils;

import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallLicense {

	private static final String USAGE = "InstallLicense <ProductId> <LicenseKey>"; 
	private static final String LICENSE_UPDATOR_LOG4J_FILE = "/usr/local/telmedor/common/etc/licenseUpdatorLog4j2.xml";

	private static final Logger log = LoggerFactory.getLogger(ShowLicense.class);

	public static void main(String[] args) {
		int ret = 1;
		String msg = null;
		
		if (args.length != 2) {
			System.out.println("ERROR - Invalid usage"); 
			System.out.println(USAGE);
			// Exiting here is required: without it, the args[0] and args[1] reads below would
			// throw on a short argument list.
			System.exit(ret); 
		}

		String productIdStr = args[0];
		String licenseKey = args[1];

		Configurator.initialize(null, LICENSE_UPDATOR_LOG4J_FILE);

		try {
			LicenseValidatorIf lvi = new LicenseValidator();
			// A non-numeric id throws NumberFormatException here, which the catch turns into exit
			// status 1.
			Integer productId = new Integer(productIdStr);
			log.debug("Installing the license for the product Id="+productIdStr);
			// The returned LicenseInfo is only logged; success means addLicense returned without
			// throwing.
			LicenseInfo licInfo = lvi.addLicense(productId, licenseKey);
			log.debug("Printing the LicenseInfo="+PrintUtils.printObject(licInfo));
			ret = 0;
			
		} catch (Exception e) {
			System.out.println("ERROR: Failed to install the license " + licenseKey + " for product " + productIdStr + " " + e.getMessage());
			log.error(msg, e);
		}
		System.exit(ret);
	}
}
