/*
 * Formats SfaDecimal values by applying a DecimalFormat to their BigDecimal value. The format
 * comes from a pattern string or a supplied DecimalFormat, or else a shared default is used. Null
 * text constructors pass it on to the base class.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDecimal;

import java.text.DecimalFormat;

public class SfaDecimalFormatter extends NullableStringFormatterBase<SfaDecimal> {

	/**
	 * Pattern "0.##" keeps at least one integer digit and at most two fraction digits, dropping
	 * trailing zeros: 3.456 gives "3.46", 2.50 gives "2.5" and 7 gives "7". The decimal separator
	 * follows the default locale.
	 */
	private static final java.text.DecimalFormat DEFAULT_FORMAT = new java.text.DecimalFormat("0.##");
	
	private DecimalFormat _decimalFormat = null;
	
	public SfaDecimalFormatter() {
	}
	
	public SfaDecimalFormatter(String nullText) {
		super(nullText);
	}
	
	public SfaDecimalFormatter(Integer nullTextResId) {
		super(nullTextResId);
	}
	
	public SfaDecimalFormatter(String format, Integer nullTextResId) {
		super(nullTextResId);
		_decimalFormat = new DecimalFormat(format);
	}

	public SfaDecimalFormatter(String format, String nullText) {
		super(nullText);
		_decimalFormat = new DecimalFormat(format);
	}
	
	public SfaDecimalFormatter(DecimalFormat format) {
		_decimalFormat = format;
	}

	public SfaDecimalFormatter(DecimalFormat format, String nullText) {
		super(nullText);
		_decimalFormat = format;
	}
	
	public SfaDecimalFormatter(DecimalFormat format, Integer nullTextResId) {
		super(nullTextResId);
		_decimalFormat = format;
	}
	
	@Override
	public String getString(Context context, SfaDecimal value) {

		DecimalFormat decFormat = getDecimalFormat();
		// The BigDecimal is passed directly, so the value is rounded only by the pattern and never
		// goes through a double.
		return decFormat.format(value.bigDecimalValue());
	}
	
	private DecimalFormat getDecimalFormat() {
		
		return _decimalFormat == null ? DEFAULT_FORMAT : _decimalFormat;
	}
}
