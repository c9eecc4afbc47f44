package cz.solmetro.amber.ui.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.SfaEntity;

/**
 * Base of the dialogs with a layout: the @IView fields are filled before onConfigureView.
 */
public abstract class DialogFragmentBase extends DialogFragment {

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

    protected int getLayoutResId() {
        return 0;
    }

    protected void onConfigureView(final View view, final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        new ViewInjection(this).inject(view);
    }

    /**
     * The parent fragment, else the activity, that implements the type; null, or an exception when
     * required, if none does.
     */
    protected <T> T getParent(final Class<T> type, final boolean required) {
        return new Parent(this).of(type, required);
    }

    protected <T extends SfaEntity> ISfaDao<T> getDao(final Class<T> type) {
        return Application.getInstance().getDao(type);
    }

    protected void log(final String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    /** The manager this dialog was added to (fragment 1.2's name, not in 1.1). */
    public androidx.fragment.app.FragmentManager getParentFragmentManager() {
        return requireFragmentManager();
    }
}
