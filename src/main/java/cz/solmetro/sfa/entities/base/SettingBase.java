package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.SettingCore;

/**
 * The numeric settings of prices, read from the settings the server delivers (by code).
 */
public abstract class SettingBase extends SettingCore
{
	public static final String ROUNDING_DIGITS_PRICE = "RoundingDigits_Price";
	public static final String ROUNDING_DIGITS_DISCOUNT = "RoundingDigits_Discount";

	protected SettingBase()
	{
	}

	/**
	 * Decimal places of a price, 2 when not set.
	 */
	public static int getRoundingDigits_Price()
	{
		return getInt(ROUNDING_DIGITS_PRICE, 2);
	}

	/**
	 * Decimal places of a discount rate in percent, 2 when not set.
	 */
	public static int getRoundingDigits_Discount()
	{
		return getInt(ROUNDING_DIGITS_DISCOUNT, 2);
	}

	protected static int getInt(String code, int defaultValue)
	{
		String value = SettingCore.getValue(code);
		return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
	}
}
