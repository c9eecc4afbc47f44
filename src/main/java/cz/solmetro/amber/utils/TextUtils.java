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
}
