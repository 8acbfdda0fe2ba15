/*
 * Stand-in for the platform's admin enumeration of the same name, which is not part of this
 * project.
 */
package com.telmedor.tips.admin.beans.license;

/**
 * Activation states of an installed license.
 */
public enum ActivationStatusType {
	NotActivated,
	Activated,
	Deactivated
}
