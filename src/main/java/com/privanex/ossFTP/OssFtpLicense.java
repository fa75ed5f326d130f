package com.privanex.ossFTP;

import javax.baja.license.Feature;
import javax.baja.license.LicenseException;
import javax.baja.sys.Sys;

public class OssFtpLicense {

	/**
	 * Reset all three fields first, so a missing, expired or invalid license always leaves the
	 * class unlicensed with a limit of 0.
	 */
	public static synchronized boolean checkLicense() {

		licensed = false;
		licenseTransfersUnlimited = false;
		licenseTransferLimit = 0;

		try {

			Feature newFeature = Sys.getLicenseManager().checkFeature(LICENSE_VENDOR, LICENSE_FEATURE);

			if (newFeature != null) {

				// We found the license, now check if it expired...
				if (!newFeature.isExpired()) {

					// Not expired; check for transfer limit
					String transferLimit = newFeature.get(LICENSE_LIMIT_ATTRIBUTE);

					// A missing transferLimit attribute is treated the same as "none": transfers
					// are unlimited.
					if (transferLimit != null) {

						// We found a license limit; now check if it's unlimited...
						if (newFeature.get(LICENSE_LIMIT_ATTRIBUTE).equals("none")) {
							// license does not have a transfer limit
							licenseTransfersUnlimited = true;

						} else {
							// The license has a transfer limit; store it
							licenseTransferLimit = newFeature.geti(LICENSE_LIMIT_ATTRIBUTE, LICENSE_LIMIT_DEFAULT);
						}
					} else {
						// no limit found on the license, so it is unlimited

						licenseTransfersUnlimited = true;
					}

					// Finally indicate the license was good
					licensed = true;
				}
			}
		}

		catch (LicenseException licEx) {
			// An exception at this level means what is in the license file is invalid
			licensed = false;
		}

		return licensed;
	}

	public static synchronized boolean isLicensed() {

		return licensed;
	}

	public static synchronized boolean isUnlimited() {

		return licenseTransfersUnlimited;
	}

	public static synchronized int getLicenseLimit() {

		return licenseTransferLimit;
	}

	/**
	 * Returns true only when the count is over the limit. With a limit of 5, a count of 5 passes
	 * and 6 fails. After a failed check the limit is 0, so any positive count fails.
	 */
	public static synchronized boolean checkLicenseLimit(int transferCount) {

		if (licenseTransfersUnlimited)
			return false;

		if (transferCount > licenseTransferLimit)
			return true;

		return false;
	}

	private static boolean licensed = false;
	private static boolean licenseTransfersUnlimited = false;
	private static int licenseTransferLimit = 0;

	private static final String LICENSE_VENDOR = "PrivaNex";
	private static final String LICENSE_FEATURE = "oneSightFtp";
	private static final String LICENSE_LIMIT_ATTRIBUTE = "transferLimit";
	private static final int LICENSE_LIMIT_DEFAULT = 1;

}
