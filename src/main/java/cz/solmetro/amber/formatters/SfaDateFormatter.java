/*
 * Formats SfaDate values as text through a java.text DateFormat. Each constructor picks a pattern,
 * a style constant or a ready DateFormat, and may also pass null text, as a string or a resource
 * id, to the base class. getString converts the value to a java.util.Date and formats it, falling
 * back to a shared medium-style date format when none was given.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SfaDateFormatter extends NullableStringFormatterBase<SfaDate> {

	private DateFormat _dateFormat = null;
	
	/**
	 * Created once, when the class loads, with the default locale in effect at that moment.
	 */
	private static final DateFormat DEFAULT_DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);

	public SfaDateFormatter() {
	}
	
	public SfaDateFormatter(String nullText) {
		super(nullText);
	}
	
	public SfaDateFormatter(Integer nullTextResId) {
		super(nullTextResId);
	}
	
	public SfaDateFormatter(DateFormat dateFormat) {
		_dateFormat = dateFormat;
	}
	
	public SfaDateFormatter(String format, Integer nullTextResId) {
		super(nullTextResId);
		// The pattern is read with the default locale at construction, so month and day names
		// follow that locale.
		_dateFormat = new SimpleDateFormat(format, Locale.getDefault());
	}
	
	public SfaDateFormatter(String format, String nullText) {
		super(nullText);
		_dateFormat = new SimpleDateFormat(format, Locale.getDefault());
	}
	
	public SfaDateFormatter(int dateStyle, Integer nullTextResId) {
		super(nullTextResId);
		// dateStyle is a DateFormat constant such as SHORT, MEDIUM, LONG or FULL.
		_dateFormat = DateFormat.getDateInstance(dateStyle);
	}
	
	public SfaDateFormatter(int dateStyle) {
		_dateFormat = DateFormat.getDateInstance(dateStyle);
	}

	public SfaDateFormatter(int dateStyle, String nullText) {
		super(nullText);
		_dateFormat = DateFormat.getDateInstance(dateStyle);
	}
	
	public SfaDateFormatter(DateFormat dateFormat, String nullText) {
		super(nullText);
		_dateFormat = dateFormat;
	}
	
	public SfaDateFormatter(DateFormat dateFormat, Integer nullTextResId) {
		super(nullTextResId);
		_dateFormat = dateFormat;
	}

	@Override
	public String getString(Context context, SfaDate value) {

		DateFormat dateFormat = getDateFormat();
		// The value is converted to java.util.Date because DateFormat formats Date objects.
		return dateFormat.format(value.toDate());
	}

	private DateFormat getDateFormat() {
		return _dateFormat == null ? DEFAULT_DATE_FORMAT : _dateFormat;
	}
	
}
