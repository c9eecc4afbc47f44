/*
 * Shows a list of entities in a ListView built once through Cached, with single choice mode and
 * either a SimpleAdapter around the list item control or a given adapter. Each update copies the
 * iterable into a new list, hands it to the adapter's setItems, and then applies the checked
 * position. A click passes only the row index, so select has to map the index back to an entity
 * from its own data. init and clear do nothing because no resources are held.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.value.Cached;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of entities, each shown by the list item control or by the given adapter. The row at the
 * given position is checked; a click checks the row and runs the select procedure with it.
 */
public final class DataListControl2<ENTITY> implements Control {
    private final Value<? extends Iterable<ENTITY>> data;
    private final Value<Integer> position;
    private final Value<ListView> view;

    public DataListControl2(final Value<Context> context, final Value<? extends Iterable<ENTITY>> data, final Value<Integer> position,
                            final Procedure<SelectedItem> select, final ListItemControl<ENTITY> item) {
        // Wraps the list item control in a SimpleAdapter and uses the adapter constructor.
        this(context, data, position, select, new SimpleAdapter<>(item));
    }

    public DataListControl2(final Value<Context> context, final Value<? extends Iterable<ENTITY>> data, final Value<Integer> position,
                            final Procedure<SelectedItem> select, final EnhancedListAdapter<ENTITY> adapter) {
        this.data = data;
        this.position = position;
        this.view = new Cached<>(() -> {
            final ListView list = new ListView(context.value());
            list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            list.setAdapter(adapter);
            list.setOnItemClickListener((parent, row, index, id) -> {
                // The row is checked before select runs, so the check shows even if select fails.
                list.setItemChecked(index, true);
                try {
                    select.execute(new SelectedItem(index));
                } catch (final Exception e) {
                    LogMessage.logException(e);
                }
            });
            return list;
        });
    }

    @Override
    public void init() {
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update() throws Exception {
        final ListView list = view.value();
        // The iterable is read once per update into a fresh list, so the adapter never holds the
        // caller's collection.
        final List<ENTITY> items = new ArrayList<>();
        for (final ENTITY entity : data.value()) {
            items.add(entity);
        }
        ((EnhancedListAdapter<ENTITY>) list.getAdapter()).setItems(items);
        final int checked = position.value();
        // setItems has already run, so getCount reflects the new items. -1 clears the check, and a
        // position at or past the count, for example 4 with 4 items, is ignored.
        if (checked == AbsListView.INVALID_POSITION) {
            list.clearChoices();
        } else if (checked < list.getCount()) {
            list.setItemChecked(checked, true);
        }
    }

    @Override
    public void clear() {
    }

    /**
     * The position of the clicked row.
     */
    public static final class SelectedItem {
        private final int position;

        SelectedItem(final int position) {
            this.position = position;
        }

        public int position() {
            return position;
        }
    }
}
