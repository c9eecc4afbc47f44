/*
 * Shows the rows of a cursor in a ListView built once through Cached, with single choice mode and
 * an adapter that moves the cursor to each row before the list item control fills it. There are
 * two setups. One takes a given cursor and its load and close do nothing. The other runs a query
 * in init, stores the cursor in the bag, and closes it in clear. update hands the current cursor
 * to the adapter and applies the checked position, so for the query setup init has to run before
 * update shows any rows. Clicks move the same cursor before select runs.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

import com.j256.ormlite.stmt.StatementBuilder;

/**
 * A list of the rows of a cursor, each shown by the list item control. The row at the given
 * position is checked; a click checks the row and runs the select procedure with it. The cursor
 * is either given, or loaded by init from a query and kept in the bag.
 */
public final class DataListControl implements Control {
    /**
     * The only source of the cursor for the adapter and for clicks. In the query setup this is a
     * BagCursor, so each read fetches the cursor from the bag again.
     */
    private final Value<Cursor> data;
    private final Value<Integer> position;
    private final Procedure<Void> load;
    private final Procedure<Void> close;
    private final Value<ListView> view;

    public DataListControl(final Value<Context> context, final Value<Cursor> data, final Value<Integer> position,
                           final Procedure<SelectedItem> select, final ListItemControl<Cursor> item) {
        // A given cursor belongs to the caller, so load and close do nothing here. The list view
        // gets View.NO_ID as its id.
        this(context, data, () -> View.NO_ID, position, select, item, v -> { }, v -> { });
    }

    public DataListControl(final Value<Context> context, final Value<Bag> bag, final Text key, final Value<Integer> listId,
                           final Text query, final Value<Integer> position, final Procedure<SelectedItem> select,
                           final ListItemControl<Cursor> item) {
        // Each procedure builds its own BagCursor from the same bag and key. Because BagCursor
        // keeps only those two, all of them read and write the same bag entry. The query runs
        // synchronously inside init, on the thread that calls it.
        this(context, new BagCursor(bag, key), listId, position, select, item,
            v -> new BagCursor(bag, key).put(DbAdapter.getInstance().getDb().getCursor(query.asString(), StatementBuilder.StatementType.SELECT)),
            v -> new BagCursor(bag, key).value().close());
    }

    private DataListControl(final Value<Context> context, final Value<Cursor> data, final Value<Integer> listId,
                            final Value<Integer> position, final Procedure<SelectedItem> select, final ListItemControl<Cursor> item,
                            final Procedure<Void> load, final Procedure<Void> close) {
        this.data = data;
        this.position = position;
        this.load = load;
        this.close = close;
        this.view = new Cached<>(() -> {
            final ListView list = new ListView(context.value());
            list.setId(listId.value());
            list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new CursorAdapter(item));
            list.setOnItemClickListener((parent, row, index, id) -> {
                // The row is checked before select runs, so it stays checked even if select fails.
                list.setItemChecked(index, true);
                try {
                    final Cursor cursor = this.data.value();
                    // SelectedItem holds this shared cursor, not a copy. Its row is only valid
                    // until something else moves the cursor, for example the adapter drawing a
                    // row.
                    cursor.moveToPosition(index);
                    select.execute(new SelectedItem(cursor, index));
                } catch (final Exception e) {
                    LogMessage.logException(e);
                }
            });
            return list;
        });
    }

    @Override
    public void init() throws Exception {
        load.execute(null);
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        final ListView list = view.value();
        ((CursorAdapter) list.getAdapter()).show(data.value());
        // INVALID_POSITION (-1) clears the check. A position at or past the row count, for example
        // 5 with 3 rows, is ignored and leaves the previous check as it was.
        final int checked = position.value();
        if (checked == AbsListView.INVALID_POSITION) {
            list.clearChoices();
        } else if (checked < list.getCount()) {
            list.setItemChecked(checked, true);
        }
    }

    @Override
    public void clear() throws Exception {
        // In the query setup this closes whatever cursor the bag holds, or the empty default
        // cursor if init never stored one.
        close.execute(null);
    }

    /**
     * The clicked row: the cursor moved to it, and its position.
     */
    public static final class SelectedItem {
        private final Cursor cursor;
        private final int position;

        SelectedItem(final Cursor cursor, final int position) {
            this.cursor = cursor;
            this.position = position;
        }

        public Cursor cursor() {
            return cursor;
        }

        public int position() {
            return position;
        }
    }

    /**
     * The cursor loaded by the query, kept in the bag under the key.
     */
    private static final class BagCursor implements Value<Cursor> {
        private final Value<Bag> bag;
        private final Text key;

        BagCursor(final Value<Bag> bag, final Text key) {
            this.bag = bag;
            // The key gets ".cursor" appended, so the cursor has its own bag entry separate from
            // anything stored under the bare key.
            this.key = () -> key.asString() + ".cursor";
        }

        @Override
        public Cursor value() throws Exception {
            // When nothing is stored, an empty MatrixCursor with no columns is returned, so update
            // shows zero rows before init has loaded the query.
            return bag.value().value(key, Cursor.class, () -> new android.database.MatrixCursor(new String[0]));
        }

        void put(final Cursor cursor) throws Exception {
            bag.value().put(key, Cursor.class, cursor);
        }
    }

    private static final class CursorAdapter extends BaseAdapter {
        private final ListItemControl<Cursor> item;
        private Cursor cursor;

        CursorAdapter(final ListItemControl<Cursor> item) {
            this.item = item;
        }

        void show(final Cursor cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A closed cursor counts as empty, so after clear closed it the list draws no rows
            // instead of reading a closed cursor.
            return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
        }

        @Override
        public Object getItem(final int position) {
            // Returns the shared cursor moved to the row, not a snapshot of that row.
            cursor.moveToPosition(position);
            return cursor;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            try {
                final View view = convertView == null ? item.view(parent) : convertView;
                // The cursor has to be moved before update because the item control reads whatever
                // row the cursor is on.
                cursor.moveToPosition(position);
                item.update(view, cursor, position);
                return view;
            } catch (final Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
