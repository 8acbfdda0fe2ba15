/*
 * Stand-in for the platform's utility class of the same name, which is not part of this project.
 */
package com.telmedor.tips.utils;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Helpers to print objects to the logs.
 */
public class PrintUtils {

	/**
	 * Returns the fields of the object and their values on one line
	 */
	public static String printObject(Object object) {
		return ReflectionToStringBuilder.toString(object, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
