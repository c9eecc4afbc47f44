package cz.solmetro.amber.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.ui.base.controls.Control;

/**
 * Base of the fragments. A fragment builds its view either from its layout (getLayoutResId, with
 * the @IView fields filled before onConfigureView) or from its control (control()). It has a
 * suitcase kept in the saved state and a bag kept across configuration changes.
 */
public abstract class FragmentBase extends Fragment {
    private final SavedSuitcase suitcase = new SavedSuitcase();
    private Control control;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        suitcase.restore(savedInstanceState);
        RetainedBag.attach(getChildFragmentManager());
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        if (getLayoutResId() != 0) {
            final View view = inflater.inflate(getLayoutResId(), container, false);
            onConfigureView(view, inflater, container, savedInstanceState);
            return view;
        }
        try {
            if (control == null) {
                control = control();
                if (control == null) {
                    return super.onCreateView(inflater, container, savedInstanceState);
                }
                control.init();
            }
            return control.view();
        } catch (final Exception e) {
            LogMessage.logException(e);
            control = null;
            final TextView error = new TextView(inflater.getContext());
            error.setText(R.string.unknown_error);
            return error;
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (control != null) {
            try {
                control.update();
            } catch (final Exception e) {
                LogMessage.logException(e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        suitcase.save(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the content in the bag lives on across a configuration change, so it is cleared only for good
        if (control != null && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            try {
                control.clear();
            } catch (final Exception e) {
                LogMessage.logException(e);
            }
        }
    }

    /**
     * The layout of the fragment, 0 when the view comes from control().
     */
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Called with the inflated layout after the @IView fields were filled.
     */
    protected void onConfigureView(final View view, final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        new ViewInjection(this).inject(view);
    }

    /**
     * The control that builds the view, null for a fragment with a layout or its own view.
     */
    protected Control control() throws Exception {
        return null;
    }

    protected final Suitcase suitcase() {
        return suitcase;
    }

    protected final Bag bag() {
        return RetainedBag.of(getChildFragmentManager());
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
}
