package cz.solmetro.amber.utils;

import android.database.Cursor;

import cz.solmetro.amber.common.SfaException;

import java.util.UUID;

public final class CursorUtils {
	private CursorUtils() {
	}

	/**
	 * A NULL column gives null when nullable is true and an SfaException otherwise.
	 */
	public static UUID getUUID(Cursor c, int columnIndex, boolean nullable) throws SfaException {
		if (c.isNull(columnIndex)) {
			if (nullable) return null;
			throw new SfaException("Column " + columnIndex + " is null");
		}
		return UUID.fromString(c.getString(columnIndex));
	}
}
