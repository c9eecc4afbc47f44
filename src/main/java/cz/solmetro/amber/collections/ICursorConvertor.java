package cz.solmetro.amber.collections;

import android.database.Cursor;

/**
 * Makes an item from the cursor's current row.
 */
public interface ICursorConvertor<T> {
    T convert(Cursor cursor);
}
