package cz.solmetro.amber.collections;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of items; made from a cursor, it holds one item per row, read when it is made.
 */
public class CollectionBase<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    public CollectionBase() {
    }

    public CollectionBase(Collection<? extends T> items) {
        super(items);
    }

    public CollectionBase(Cursor cursor, ICursorConvertor<T> convertor) {
        // From the first row, wherever the cursor stands (a statement's cursor stands on it).
        if (cursor.moveToFirst()) {
            do {
                add(convertor.convert(cursor));
            } while (cursor.moveToNext());
        }
    }
}
