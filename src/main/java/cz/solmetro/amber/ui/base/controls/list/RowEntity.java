package cz.solmetro.amber.ui.base.controls.list;

import android.database.Cursor;
import android.view.View;

/**
 * The entity and position a row view shows, kept in the view's tag so a later click acts on its
 * own row; a cursor is moved back to that row first.
 */
final class RowEntity<ENTITY> {
    private final ENTITY entity;
    private final int position;

    RowEntity(final ENTITY entity, final int position) {
        this.entity = entity;
        this.position = position;
    }

    @SuppressWarnings("unchecked")
    static <ENTITY> ENTITY of(final View view) {
        final RowEntity<ENTITY> row = (RowEntity<ENTITY>) view.getTag();
        if (row.entity instanceof Cursor) {
            ((Cursor) row.entity).moveToPosition(row.position);
        }
        return row.entity;
    }
}
