/*
 * Stand-in for the platform's utility class of the same name, which is not part of this project.
 */
package com.telmedor.platform.activation.common;

/**
 * Platform constants.
 */
public class PlatformUtils {

	/**
	 * The platform's line separator
	 */
	public static final String LINE_SEPARATOR = System.lineSeparator();
}
