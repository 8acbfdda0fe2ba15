package com.telmedor.platform.licensing.validator;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Builds well-formed license keys whose signature does not verify.
 */
final class UnverifiedKeys {

	private UnverifiedKeys() {
	}

	/**
	 * Returns a key block holding the license text and a signature of zero bytes
	 */
	static String key(String licenseText) {
		byte[] text = licenseText.getBytes(StandardCharsets.UTF_8);
		byte[] body = Arrays.copyOf(text, text.length + 256);
		return "-----BEGIN ACCESS LICENSE KEY-----" + Base64.getEncoder().encodeToString(body) + "-----END ACCESS LICENSE KEY-----";
	}

	static final String ACCESS_KEY = key("ProductId=1\nLicenseType=Permanent\nDuration=0\nNumUsers=10\nCustomerId=C1\nHardwareType=VM\n");
}
