/*
 * Stand-in for the platform's admin bean of the same name, which is not part of this project.
 * It holds only the properties that the license tools and LicenseValidator use.
 */
package com.telmedor.tips.admin.beans.license;

import java.util.Map;

/**
 * The decoded fields of one license key.
 */
public class LicenseInfo {

	private String licenseKey;
	private String licenseType;
	private Integer duration;
	private Integer numUsers;
	private String customerId;
	private String hardwareType;
	private Map<String, String> licenseDetailsMap;

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	/**
	 * Returns one of the LicenseType names
	 */
	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public Integer getNumUsers() {
		return numUsers;
	}

	public void setNumUsers(Integer numUsers) {
		this.numUsers = numUsers;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getHardwareType() {
		return hardwareType;
	}

	public void setHardwareType(String hardwareType) {
		this.hardwareType = hardwareType;
	}

	public Map<String, String> getLicenseDetailsMap() {
		return licenseDetailsMap;
	}

	public void setLicenseDetailsMap(Map<String, String> licenseDetailsMap) {
		this.licenseDetailsMap = licenseDetailsMap;
	}
}
