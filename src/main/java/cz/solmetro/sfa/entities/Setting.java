package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.sfa.entities.base.SettingBase;

/**
 * The sfa settings, read from the settings the server delivers (by code).
 */
public final class Setting extends SettingBase
{
	public static final String CUSTOMER_ASSIGNED_DISTRIBUTORS_ENABLED = "CustomerAssignedDistributorsEnabled";
	public static final String CUSTOMER_LIST_POINT_MODE = "CustomerListPointMode";
	public static final String CUSTOMERS_SCOPE_DEF_RELATION_ENABLED = "CustomersScopeDefRelationEnabled";
	public static final String SALES_PLAN_LEVEL = "SalesPlanLevel";
	public static final String STORE_LEVEL = "StoreLevel";
	public static final String DISPLAY_SEARCH_IN_REGISTRY_BUTTON = "DisplaySearchInRegistryButton";
	public static final String USE_CUSTOMER_NETWORK_CUSTOMER_SEGMENT_RELATION = "UseCustomerNetworkCustomerSegmentRelation";
	public static final String PROMO_MODUL_ENABLED = "PromoModulEnabled";
	public static final String MAX_PHOTO_WIDTH_PX = "MaxPhotoWidthPx";
	public static final String MAX_PHOTO_HEIGHT_PX = "MaxPhotoHeightPx";
	public static final String DEFAULT_EMAIL_SUBJECT_MOBILE = "DefaultEmailSubjectMobile";

	/**
	 * What the colour of a customer's point in the customer list tells.
	 */
	public enum CustomerListPointMode
	{
		NONE,
		CUSTOMER_TYPE,
		CUSTOMER_SEGMENT,
		CUSTOMER_RELATION,
		CUSTOMER_IS_DIRECT_ORDER_ALLOWED
	}

	private Setting()
	{
	}

	public static boolean getCustomerAssignedDistributorsEnabled()
	{
		return getBoolean(CUSTOMER_ASSIGNED_DISTRIBUTORS_ENABLED);
	}

	public static boolean getCustomersScopeDefRelationEnabled()
	{
		return getBoolean(CUSTOMERS_SCOPE_DEF_RELATION_ENABLED);
	}

	public static boolean getDisplaySearchInRegistryButton()
	{
		return getBoolean(DISPLAY_SEARCH_IN_REGISTRY_BUTTON);
	}

	/**
	 * With the promo module on, the customer's invoice discount is not folded into item prices.
	 */
	public static boolean getPromoModulEnabled()
	{
		return getBoolean(PROMO_MODUL_ENABLED);
	}

	public static boolean useCustomerNetworkCustomerSegmentRelation()
	{
		return getBoolean(USE_CUSTOMER_NETWORK_CUSTOMER_SEGMENT_RELATION);
	}

	/**
	 * The subject of e-mails sent from the device; null when not set.
	 */
	public static String getDefaultEmailSubjectMobile()
	{
		return SettingCore.getValue(DEFAULT_EMAIL_SUBJECT_MOBILE);
	}

	/**
	 * The mode named by the setting's value, NONE when it is missing or unknown.
	 */
	public static CustomerListPointMode getCustomerListPointMode()
	{
		String value = SettingCore.getValue(CUSTOMER_LIST_POINT_MODE);
		for (CustomerListPointMode mode : CustomerListPointMode.values())
		{
			if (mode.name().equalsIgnoreCase(value))
			{
				return mode;
			}
		}
		return CustomerListPointMode.NONE;
	}

	/**
	 * The level named by the setting's value (any case), None when it is missing or unknown.
	 */
	public static SalesPlanLevelType getSalesPlanLevel()
	{
		return getEnum(SALES_PLAN_LEVEL, SalesPlanLevelType.None);
	}

	/**
	 * Never null: NONE when the setting is missing or unknown.
	 */
	public static StoreLevelType getStoreLevel()
	{
		return getEnum(STORE_LEVEL, StoreLevelType.NONE);
	}

	private static <E extends Enum<E>> E getEnum(String code, E defaultValue)
	{
		String value = SettingCore.getValue(code);
		for (E e : defaultValue.getDeclaringClass().getEnumConstants())
		{
			if (e.name().equalsIgnoreCase(value))
			{
				return e;
			}
		}
		return defaultValue;
	}

	/**
	 * True for the values "true" and "1".
	 */
	private static boolean getBoolean(String code)
	{
		String value = SettingCore.getValue(code);
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	/** The largest width of a taken photo in pixels, 1600 when not set. */
	public static int getMaxPhotoWidthPx()
	{
		return getInt(MAX_PHOTO_WIDTH_PX, 1600);
	}

	/** The largest height of a taken photo in pixels, 1200 when not set. */
	public static int getMaxPhotoHeightPx()
	{
		return getInt(MAX_PHOTO_HEIGHT_PX, 1200);
	}
}
