/*
 * Stores app settings in the default SharedPreferences under the key constants declared here,
 * using the context inherited from the base preferences class. Each setting has a static getter
 * and setter that open the preferences on every call. Setters write with commit, which saves
 * before returning. Enum settings are saved as their constant names and parsed back on read; when
 * the stored text cannot be converted, the getter logs the error and falls back to a fixed
 * default. Boolean settings default to false, and the file picker folder defaults to the external
 * storage root.
 */
package cz.solmetro.sfa.common;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.entities.MapColorIndicates;
import cz.solmetro.sfa.filters.ActivityAreaMode;
import cz.solmetro.sfa.filters.CustomerSortingMode;
import cz.solmetro.sfa.filters.SkuSortingMode;

public class SfaPreferences extends cz.solmetro.amber.common.SfaPreferences {
	/**
	 * These key strings are what gets persisted on the device. Changing one leaves earlier saved
	 * values unread, and its getter then returns the default.
	 */
	public static final String LOCATION_TRACKING_ALLOWED = "cz.solmetro.sfa.common.LocationTrackingAllowed";
	public static final String LOCATION_TRACKING_IS_ACTIVE = "cz.solmetro.sfa.common.LocationTrackingIsActive";
	public static final String DEFAULT_CUSTOMER_SORTING_PREFERENCE = "cz.solmetro.sfa.common.DefaultCustomerSorting";
	public static final String DEFAULT_SKU_SORTING_PREFERENCE = "cz.solmetro.sfa.common.DefaultSkuSorting";
	public static final String DEFAULT_SKU_FOR_STORE_CHECK_SORTING_PREFERENCE = "cz.solmetro.sfa.common.DefaultSkuForStoreCheckSorting";
	public static final String DEFAULT_ACTIVITY_AREA_MODE_PREFERENCE = "cz.solmetro.sfa.common.DefaultAreaActivitySorting";
	public static final String DEFAULT_FOLDER_FOR_FILE_PICKER = "cz.solmetro.sfa.common.DefaultFolderForFilePicker";
	public static final String DEFAULT_MODE_IN_SKU_SELECT = "cz.solmetro.sfa.common.DefaultModeInSkuSelect";
	public static final String MAP_SETTINGS_FREQUENCY_EXPIRED = "cz.solmetro.sfa.common.MapSettingFrequencyExpired";
	public static final String MAP_SETTINGS_COLOR_INDICATES = "cz.solmetro.sfa.common.MapSettingColorIndicates";

	/**
	 * Fallbacks used both when a key is unset and when its stored name no longer matches an enum
	 * constant.
	 */
	private static final CustomerSortingMode DEFAULT_DEFAULT_CUSTOMER_SORTING = CustomerSortingMode.NAME;
	private static final SkuSortingMode DEFAULT_DEFAULT_SKU_SORTING = SkuSortingMode.POSITION;
	private static final SkuSortingMode DEFAULT_DEFAULT_SKU_FOR_STORE_CHECK_SORTING = SkuSortingMode.ORDER_OF_INSPECTION;

	public static CustomerSortingMode getDefaultCustomerSorting() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The default is passed as a name string, so an unset key and a stored value go through
		// the same parsing.
		String result = preferences.getString(DEFAULT_CUSTOMER_SORTING_PREFERENCE, DEFAULT_DEFAULT_CUSTOMER_SORTING.name());
		CustomerSortingMode mode;
		try {
			mode = EnumUtils.nameToEnum(CustomerSortingMode.class, result);
		} catch (Exception exception) {
			mode = DEFAULT_DEFAULT_CUSTOMER_SORTING;
			LogMessage.logException("Preferences", "Error retrieving value from the preferences, default is returned", exception);
		}

		return mode;
	}

	public static void setDefaultCustomerSorting(CustomerSortingMode customerSorting) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Persists name(), so renaming a CustomerSortingMode constant makes the getter fall back
		// to NAME for values saved under the old name until the user saves again.
		editor.putString(DEFAULT_CUSTOMER_SORTING_PREFERENCE, customerSorting.name());
		// commit writes the value to storage on the calling thread before returning.
		editor.commit();
	}

	public static SkuSortingMode getDefaultSkuSorting() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Follows the same pattern as customer sorting, with POSITION as the fallback.
		String result = preferences.getString(DEFAULT_SKU_SORTING_PREFERENCE, DEFAULT_DEFAULT_SKU_SORTING.name());
		SkuSortingMode mode;
		try {
			mode = EnumUtils.nameToEnum(SkuSortingMode.class, result);
		} catch (Exception exception) {
			mode = DEFAULT_DEFAULT_SKU_SORTING;
			LogMessage.logException("Preferences", "Error retrieving value from the preferences, default is returned", exception);
		}

		return mode;
	}

	public static void setDefaultSkuSorting(SkuSortingMode skuSorting) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DEFAULT_SKU_SORTING_PREFERENCE, skuSorting.name());
		editor.commit();
	}

	public static SkuSortingMode getDefaultSkuForStoreCheckSorting() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses its own key and the ORDER_OF_INSPECTION fallback, so the store-check sorting is
		// kept apart from the general SKU sorting even though both are SkuSortingMode.
		String result = preferences.getString(DEFAULT_SKU_FOR_STORE_CHECK_SORTING_PREFERENCE, DEFAULT_DEFAULT_SKU_FOR_STORE_CHECK_SORTING
				.name());
		SkuSortingMode mode;
		try {
			mode = EnumUtils.nameToEnum(SkuSortingMode.class, result);
		} catch (Exception exception) {
			mode = DEFAULT_DEFAULT_SKU_FOR_STORE_CHECK_SORTING;
			LogMessage.logException("Preferences", "Error retrieving value from the preferences, default is returned", exception);
		}

		return mode;
	}

	public static void setDefaultSkuForStoreCheckSorting(SkuSortingMode skuSorting) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DEFAULT_SKU_FOR_STORE_CHECK_SORTING_PREFERENCE, skuSorting.name());
		editor.commit();
	}

	public static ActivityAreaMode getDefaultActivityAreaMode() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// ALL is written inline here rather than as a constant, so the catch below must use the
		// same value to keep unset and unreadable values consistent.
		String result = preferences.getString(DEFAULT_ACTIVITY_AREA_MODE_PREFERENCE, ActivityAreaMode.ALL.name());

		ActivityAreaMode mode;
		try {
			mode = EnumUtils.nameToEnum(ActivityAreaMode.class, result);
		} catch (Exception exception) {
			mode = ActivityAreaMode.ALL;
			LogMessage.logException("Preferences", "Error retrieving value from the preferences, default is returned", exception);
		}

		return mode;
	}

	public static void setDefaultActivityAreaMode(ActivityAreaMode activityAreaMode) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DEFAULT_ACTIVITY_AREA_MODE_PREFERENCE, activityAreaMode.name());
		editor.commit();
	}

	public static String getDefaultFolderForFilePicker() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback is computed on every call from Environment.getExternalStorageDirectory, so
		// nothing is stored until setDefaultFolderForFilePicker is called.
		return preferences.getString(DEFAULT_FOLDER_FOR_FILE_PICKER, Environment.getExternalStorageDirectory().getPath().toString());
	}

	public static void setDefaultFolderForFilePicker(String folderPath) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// The path is stored exactly as given, without checking that the folder exists.
		editor.putString(DEFAULT_FOLDER_FOR_FILE_PICKER, folderPath);
		editor.commit();
	}

	public static boolean getLocationTrackingAllowed() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Location tracking is treated as not allowed until a value is saved.
		return preferences.getBoolean(LOCATION_TRACKING_ALLOWED, /* default */false);
	}

	public static void setLocationTrackingAllowed(boolean allowed) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(LOCATION_TRACKING_ALLOWED, allowed);
		editor.commit();
	}

	public static boolean getLocationTrackingIsActive() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Kept under a separate key from LOCATION_TRACKING_ALLOWED, so the two flags are stored
		// independently, and nothing here ties one to the other.
		return preferences.getBoolean(LOCATION_TRACKING_IS_ACTIVE, /* default */false);
	}

	public static void setLocationTrackingIsActive(boolean active) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(LOCATION_TRACKING_IS_ACTIVE, active);
		editor.commit();
	}

	public static boolean getCatalogModeInSkuSelect() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The getter's name differs from its key constant; both the getter and the setter use
		// DEFAULT_MODE_IN_SKU_SELECT, so that key holds this flag.
		return preferences.getBoolean(DEFAULT_MODE_IN_SKU_SELECT, /* default */false);
	}

	public static void setCatalogModeInSkuSelect(boolean active) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(DEFAULT_MODE_IN_SKU_SELECT, active);
		editor.commit();
	}

	public static boolean getMapSettingsFrequencyExpired() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(MAP_SETTINGS_FREQUENCY_EXPIRED, false);
	}

	public static void setMapSettingsFrequencyExpired(boolean active) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(MAP_SETTINGS_FREQUENCY_EXPIRED, active);
		editor.commit();
	}

	public static void setMapColorIndicates(MapColorIndicates colorIndicates) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Saved by name like the other enum settings, and read back with valueOf below.
		editor.putString(MAP_SETTINGS_COLOR_INDICATES, colorIndicates.name());
		editor.commit();
	}

	public static MapColorIndicates getMapColorIndicates() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String result = preferences.getString(MAP_SETTINGS_COLOR_INDICATES, MapColorIndicates.TYPE.name());
		MapColorIndicates colorIndicates;
		try {
			// Uses MapColorIndicates.valueOf directly. An unknown stored name such as "FOO" throws
			// IllegalArgumentException, which is caught below, so the exception is logged and TYPE
			// is returned.
			colorIndicates = MapColorIndicates.valueOf(result);
		} catch (Exception exception) {
			colorIndicates = MapColorIndicates.TYPE;
			LogMessage.logException("Preferences", "Error retrieving value from the preferences, default is returned", exception);
		}

		return colorIndicates;
	}
}
