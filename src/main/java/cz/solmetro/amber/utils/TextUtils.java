package cz.solmetro.amber.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text helpers.
 */
public final class TextUtils {
	private TextUtils() {
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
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
