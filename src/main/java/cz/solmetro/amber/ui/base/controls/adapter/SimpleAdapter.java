/*
 * Adapts a list of entities to an Android list view and leaves building and filling each row to
 * the list item control. setItems replaces the backing list and notifies the view, which then asks
 * for getCount and getView. Rows are recycled through convertView, so the control's update has to
 * overwrite everything a reused row shows.
 */
package cz.solmetro.amber.ui.base.controls.adapter;

import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.ui.base.ListItemControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each entity of its list in a row built and updated by the list item control.
 */
public class SimpleAdapter<ENTITY> extends EnhancedListAdapter<ENTITY> {
    private final ListItemControl<ENTITY> control;
    private List<ENTITY> items = new ArrayList<>();

    public SimpleAdapter(final ListItemControl<ENTITY> control) {
        this.control = control;
    }

    @Override
    public void setItems(final List<ENTITY> items) {
        // A null list becomes an empty one, so getCount never reads null. The given list is kept
        // without a copy, so later changes to it appear only after the next notification.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ENTITY getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids do not stay with an entity across setItems.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        try {
            // A recycled row is reused as it is. Only a null convertView makes the control build a
            // new view for the parent.
            final View view = convertView == null ? control.view(parent) : convertView;
            control.update(view, getItem(position), position);
            return view;
        } catch (final Exception e) {
            // Exceptions from the control are rethrown unchecked because getView cannot declare
            // checked ones.
            throw new IllegalStateException(e);
        }
    }
}
