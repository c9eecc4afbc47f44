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
}
