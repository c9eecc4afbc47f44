/*
 * Forwards item, count, id, view and observer calls to a wrapped EnhancedListAdapter, so the
 * wrapper shows and changes exactly the origin's data.
 */
package cz.solmetro.amber.ui.base.controls.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Delegates to the wrapped adapter, so a subclass can name an adapter built in its constructor.
 */
public class EnhancedListAdapterWrap<ENTITY> extends EnhancedListAdapter<ENTITY> {
    private final EnhancedListAdapter<ENTITY> origin;

    public EnhancedListAdapterWrap(final EnhancedListAdapter<ENTITY> origin) {
        this.origin = origin;
    }

    @Override
    public void setItems(final List<ENTITY> items) {
        // Only the origin's items change; whether views refresh depends on whether the origin's
        // setItems notifies.
        origin.setItems(items);
    }

    @Override
    public ENTITY getItem(final int position) {
        return origin.getItem(position);
    }

    @Override
    public int getCount() {
        return origin.getCount();
    }

    @Override
    public long getItemId(final int position) {
        return origin.getItemId(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return origin.getView(position, convertView, parent);
    }

    /**
     * Observers register on the origin, so the origin's own notifyDataSetChanged calls reach list
     * views bound to this wrapper.
     */
    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        origin.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        origin.unregisterDataSetObserver(observer);
    }

    @Override
    public void notifyDataSetChanged() {
        // Notifying through the origin reaches the observers registered with it; the wrapper's own
        // observer list stays empty.
        origin.notifyDataSetChanged();
    }
}
