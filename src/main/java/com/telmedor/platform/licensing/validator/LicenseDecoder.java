/*
 * Decodes a license key for a product and passes its decoded fields to an external Python handler
 * script, together with an action word taken from the command line. The validator's three-argument
 * decodeLicense supplies the LicenseInfo, and for the "update" action an old key is first read
 * from standard input. The script's exit status becomes the process exit status, and its captured
 * output is echoed and logged.
 */
package com.telmedor.platform.licensing.validator;

import com.telmedor.tips.admin.beans.license.LicenseInfo;
import com.telmedor.tips.utils.extexec.ExecInterceptor;
import com.telmedor.tips.utils.extexec.ProcessExec;

import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseDecoder {

	private static final String USAGE = "LicenseDecoder <ProductName> <ProductId> <LicenseKey> <Action>";
	private static final String LICENSE_HANDLER_SCRIPT = "/usr/local/telmedor/tips/bin/licensehandler.py";
	private static final String LICENSE_UPDATOR_LOG4J_FILE = "/usr/local/telmedor/common/etc/licenseUpdatorLog4j2.xml";

	private static final Logger log = LoggerFactory.getLogger(LicenseDecoder.class);

	public static void main(String[] args) {
		int ret = 1;
		String msg = null;

		if (args.length != 4) {
			System.out.println("ERROR - Invalid usage");
			System.out.println(USAGE);
			System.exit(ret);
		}

		String productName = args[0];
		String productIdStr = args[1];
		String licenseKey = args[2];
		String action = args[3];
		// Stays empty unless the action is exactly "update", and it is always passed as the last
		// script argument.
		String oldKey = "";

		Configurator.initialize(null, LICENSE_UPDATOR_LOG4J_FILE);

		try {
			LicenseValidatorIf lvi = new LicenseValidator();
			Integer productId = new Integer(productIdStr);

			log.debug("Decoding the license for product = " + productName);

			LicenseInfo li = lvi.decodeLicense(productId, productName, licenseKey);

			if (action.equals("update")) {
				Scanner scan = new Scanner(System.in);
				System.out.println("Enter the old license key to be updated: ");
				// Scanner.next reads a single whitespace-delimited token, so a key containing
				// spaces is cut at the first space.
				oldKey = scan.next();
			}
			Map<String, String> ld = li.getLicenseDetailsMap();

			ExecInterceptor interceptor = new ExecInterceptor(true);
			// The script gets its values by position: the interpreter and script path, then 16
			// values ending with the action, install date, duration units, embed type, user data
			// type, the two check counts and the old key, so this order must match what the script
			// reads. A null duration or user count throws NullPointerException on toString, and
			// the catch turns that into exit status 1.
			final String[] cmdArray = new String[] { "python2", LICENSE_HANDLER_SCRIPT, productIdStr, productName,
					li.getLicenseKey(), li.getLicenseType(), li.getDuration().toString(), li.getNumUsers().toString(),
					li.getCustomerId(), li.getHardwareType(), action, ld.get("LicenseInstallDate"),
					ld.get(LicenseValidatorIf.LICENSE_DURATION_UNITS), ld.get(LicenseValidatorIf.LICENSE_EMBED_TYPE),
					ld.get("LicenseUserDatatype"),
					ld.get("LicenseActivationCheckCount"),
					ld.get(LicenseValidatorIf.LICENSE_VALIDITY_CHECK_COUNT), oldKey };
			// The status comes straight from the script; an exception before this line leaves ret
			// at 1.
			ret = ProcessExec.exec(interceptor, cmdArray);
			StringBuffer errorStreamMessage = new StringBuffer();
			// Joins the interceptor's standard-output lines, each followed by the platform line
			// separator, so the same text can go to both the console and the log.
			for (String line : interceptor.stdOut()) {
				errorStreamMessage.append(line);
				errorStreamMessage.append(System.getProperty("line.separator"));
			}

			System.out.println(errorStreamMessage);
			log.info("Command " + Arrays.asList(cmdArray).toString() + ",status = " + ret);
			log.info("Error/Output of the command execution = " + errorStreamMessage);
			if (ret == 0) {
				msg = "Updated the license successfully";
				log.debug(msg);
				System.out.println("INFO - " + msg);
			} else {
				msg = "Failed to update the license";
				log.error(msg);
				System.out.println("ERROR - " + msg);
			}

		} catch (Exception e) {
			msg = "Failed to decode the license. ";
			System.out.println("ERROR - " + msg + e.getMessage());
			log.error(msg, e);
		}

		System.exit(ret);

	}
}
