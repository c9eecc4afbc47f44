package cz.solmetro.amber.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter of a list: each row inflates the layout once, keeps a holder (its @IView fields
 * filled from the row) in the row's tag, and shows its item in updateView.
 */
public abstract class ListAdapterBase<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items;

    public ListAdapterBase(final Context context, final List<T> items) {
        this.context = context;
        this.items = items;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(getLayoutResId(), parent, false);
            final Object holder = getNewViewHolderInstance();
            assignHolderViews(holder, view);
            view.setTag(holder);
        }
        updateView(view, getItem(position), position);
        return view;
    }

    protected abstract int getLayoutResId();

    protected abstract Object getNewViewHolderInstance();

    /**
     * Fills the @IView fields of the holder from the row.
     */
    protected void assignHolderViews(final Object holder, final View view) {
        new ViewInjection(holder).inject(view);
    }

    protected abstract void updateView(View view, T item, int position);
}
