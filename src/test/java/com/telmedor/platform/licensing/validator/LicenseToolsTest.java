/*
 * Runs the install, update, decode and show tools as separate Java processes against a temporary
 * license database, then checks their exit codes and the start of their combined output. run
 * starts each child and stores its output in a field that the assertions read right after.
 */
package com.telmedor.platform.licensing.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each tool through its main in a child JVM, as its README command does.
 */
class LicenseToolsTest {

	@TempDir
	Path dir;

	private String output;

	private int run(Class<?> tool, String... args) throws Exception {
		// The child uses the same Java installation and classpath as the test, and the
		// license.db.url property points it at a database in the per-test temporary directory.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-Dlicense.db.url=jdbc:h2:" + dir.resolve("license"), tool.getName()));
		cmd.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// All output is read before waitFor, so a child with a lot of output cannot block on a
		// full pipe. Because stderr is merged in, error messages appear here too.
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor();
	}

	@Test
	void everyKeyStopsAtTheCheck() throws Exception {
		String key = UnverifiedKeys.ACCESS_KEY;
		assertEquals(1, run(InstallLicense.class, "1", key));
		assertTrue(output.startsWith("ERROR: Failed to install the license " + key + " for product 1 The license key signature does not verify"), output);
		assertEquals(1, run(LicenseUpdator.class, "Access", "1", key));
		assertTrue(output.startsWith("ERROR - Failed to update the license. The license key signature does not verify"), output);
		assertEquals(1, run(LicenseDecoder.class, "Access", "1", key, "install"));
		assertTrue(output.startsWith("ERROR - Failed to decode the license. The license key signature does not verify"), output);
		assertEquals(2, run(ShowLicense.class, "1"));
		assertTrue(output.startsWith("ERROR - No license configured for the product Id=1"), output);
	}

	@Test
	void usageError() throws Exception {
		// Three arguments instead of four give the usage text and exit code 1.
		assertEquals(1, run(LicenseDecoder.class, "Access", "1", "key"));
		assertEquals("ERROR - Invalid usage\nLicenseDecoder <ProductName> <ProductId> <LicenseKey> <Action>\n", output);
	}
}
