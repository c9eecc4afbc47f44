package cz.solmetro.amber.ui.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.SfaEntity;

/**
 * Base of the list fragments; a click on a row arrives in onListItemClick without the row id.
 */
public abstract class ListFragmentBase extends ListFragment {

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        if (getLayoutResId() != 0) {
            final View view = inflater.inflate(getLayoutResId(), container, false);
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

    protected void onConfigureView(final View view, final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        new ViewInjection(this).inject(view);
    }

    protected <T> T getParent(final Class<T> type, final boolean required) {
        return new Parent(this).of(type, required);
    }

    protected <T extends SfaEntity> ISfaDao<T> getDao(final Class<T> type) {
        return Application.getInstance().getDao(type);
    }

    protected void log(final String message) {
        Log.d(getClass().getSimpleName(), message);
    }
}
