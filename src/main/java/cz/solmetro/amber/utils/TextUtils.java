package cz.solmetro.amber.utils;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.SfaDecimalFormatter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text helpers.
 */
public final class TextUtils {
	private TextUtils() {
	}

	/**
	 * Two decimals with grouping, e.g. "1,234.50"; an empty text for null.
	 */
	public static String formatPrice(SfaDecimal value) {
		return new SfaDecimalFormatter("#,##0.00", "").format(Application.getInstance(), value);
	}

	public static String formatPriceWithCurrency(SfaDecimal value) {
		return value == null ? "" : formatPrice(value) + SettingCore.getDefaultCurrencyWithLeadingSpace();
	}

	/**
	 * At most two decimals, e.g. "160" or "2.5"; an empty text for null.
	 */
	public static String formatDecimal(SfaDecimal value) {
		return new SfaDecimalFormatter("#,##0.##", "").format(Application.getInstance(), value);
	}

	/**
	 * A fraction as percent, e.g. 0.4 gives "40 %"; an empty text for null.
	 */
	public static String formatPercent(SfaDecimal value) {
		return value == null ? "" : new SfaDecimalFormatter("0.##", "").format(Application.getInstance(), value.multiply(100)) + " %";
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/**
	 * As formatPrice, the given text for null.
	 */
	public static String formatPrice(SfaDecimal value, String nullText) {
		return value == null ? nullText : formatPrice(value);
	}

	public static String formatPriceWithCurrency(SfaDecimal value, String nullText) {
		return value == null ? nullText : formatPriceWithCurrency(value);
	}

	public static String formatPriceWithCurrency(Double value) {
		return value == null ? "" : formatPriceWithCurrency(new SfaDecimal(value));
	}

	public static String formatInteger(Integer value) {
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * Litres with at most three decimals, e.g. "0.75".
	 */
	public static String formatLitre(double value) {
		return new SfaDecimalFormatter("#,##0.###", "").format(Application.getInstance(), new SfaDecimal(value));
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String convertStreamToString(InputStream stream) throws IOException {
		try (InputStream in = stream) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		}
	}

	/**
	 * The character c count times; empty for a count of 0 or less.
	 */
	public static String repeat(char c, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; ++i) {
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The text without diacritics, e.g. "Žluťoučký" gives "Zlutoucky".
	 */
	public static String removeAccents(String text) {
		return java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/**
	 * Each character other than an ASCII letter (or a digit, or '-' and '.', when allowed) replaced by the replacement.
	 */
	public static String replaceSpecialCharacters(String text, String replacement, boolean allowDigits, boolean allowDashAndDot) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			boolean keep = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (allowDigits && c >= '0' && c <= '9')
					|| (allowDashAndDot && (c == '-' || c == '.'));
			if (keep) sb.append(c); else sb.append(replacement);
		}
		return sb.toString();
	}

	/**
	 * Appends the text, after the separator when the builder already holds some.
	 */
	public static void addWithSeparator(StringBuilder builder, String text, String separator) {
		if (builder.length() > 0) {
			builder.append(separator);
		}
		builder.append(text);
	}

	/**
	 * The number with the default locale's grouping, e.g. "9,999,999".
	 */
	public static String formatInteger(long value) {
		return java.text.NumberFormat.getIntegerInstance().format(value);
	}

	/**
	 * Two decimals with grouping and the default currency, e.g. "1,234.50 CZK".
	 */
	public static String formatPriceWithCurrency(double value) {
		return new cz.solmetro.amber.formatters.SfaDecimalFormatter("#,##0.00", "").format(cz.solmetro.amber.Application.getInstance(),
				new cz.solmetro.amber.entities.SfaDecimal(value)) + cz.solmetro.amber.entities.SettingCore.getDefaultCurrencyWithLeadingSpace();
	}

	/**
	 * The parts of the text between the separator (taken literally); empty parts dropped when
	 * removeEmpty; none for a null or empty text.
	 */
	public static String[] split(String text, String separator, boolean removeEmpty) {
		java.util.List<String> parts = new java.util.ArrayList<>();
		if (!isEmpty(text)) {
			for (String part : text.split(java.util.regex.Pattern.quote(separator), -1)) {
				if (!removeEmpty || !part.isEmpty()) {
					parts.add(part);
				}
			}
		}
		return parts.toArray(new String[0]);
	}
}
