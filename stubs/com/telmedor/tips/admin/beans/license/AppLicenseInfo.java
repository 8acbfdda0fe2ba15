/*
 * Stand-in for the platform's admin bean of the same name, which is not part of this project.
 * It holds only the properties that ShowLicense and LicenseValidator use.
 */
package com.telmedor.tips.admin.beans.license;

import java.util.Date;
import java.util.List;

/**
 * The licenses of one application and the date it was activated.
 */
public class AppLicenseInfo {

	private List<LicenseInfo> licenseInfoList;
	private Date activationDate;

	public List<LicenseInfo> getLicenseInfoList() {
		return licenseInfoList;
	}

	public void setLicenseInfoList(List<LicenseInfo> licenseInfoList) {
		this.licenseInfoList = licenseInfoList;
	}

	public Date getActivationDate() {
		return activationDate;
	}

	public void setActivationDate(Date activationDate) {
		this.activationDate = activationDate;
	}
}
