/*
 * Exposes the Build device fields and the app version code from the preferences as getters. Each
 * getter reads its value on every call instead of caching it.
 */
package cz.solmetro.amber.sync.utils;

import android.os.Build;

import cz.solmetro.amber.common.SfaPreferences;

/**
 * The device description sent with the start of a synchronization.
 */
public class DeviceInfo {
	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public int getAppVersionCode() {
		return SfaPreferences.getAppVersionCode();
	}
}
