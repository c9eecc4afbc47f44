package cz.solmetro.amber.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.Result;

/**
 * Base of the list fragments; one with a layout (getLayoutResId, with a ListView android:id/list)
 * gets onFindViews and onConfigureView. A click on a row arrives in onListItemClick without the
 * row id.
 */
public abstract class ListFragmentBase extends ListFragment {

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        if (getLayoutResId() != 0) {
            final View view = inflater.inflate(getLayoutResId(), container, false);
            onFindViews(view);
            onConfigureView(view, inflater, container, savedInstanceState);
            return view;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onListItemClick(@NonNull final ListView l, @NonNull final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        onListItemClick(l, v, position);
    }

    public void onListItemClick(final ListView l, final View v, final int position) {
    }

    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Shows the result's description (e.g. no records, or the error) in the layout's
     * android:id/empty text view, which the list shows while it has no rows.
     */
    protected void setEmptyText(final Result result) {
        final View empty = getView() == null ? null : getView().findViewById(android.R.id.empty);
        if (empty instanceof TextView) {
            ((TextView) empty).setText(result.getDescription());
        }
    }

    /**
     * Fills the @IView fields from the inflated layout.
     */
    protected void onFindViews(final View view) {
        new ViewInjection(this).inject(view);
    }

    /**
     * Called with the inflated layout after onFindViews.
     */
    protected void onConfigureView(final View view, final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
    }

    protected <T extends SfaEntity> ISfaDao<T> getDao(final Class<T> type) {
        return Application.getInstance().getDao(type);
    }
}
