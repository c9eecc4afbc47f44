package cz.solmetro.amber.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cz.solmetro.amber.Value;

/**
 * The fragment or the activity a procedure works for: its strings, its fragment manager (the
 * fragment's child manager) and its activity starts (results go back to it).
 */
public final class FragmentOrActivity {
    private final Value<Fragment> fragment;
    private final Value<FragmentActivity> activity;

    public FragmentOrActivity(final Value<Fragment> fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    public FragmentOrActivity(final FragmentActivityValue activity) {
        this.fragment = null;
        this.activity = activity;
    }

    /**
     * Marks the activity variant, so a lambda returning an activity picks that constructor.
     */
    public interface FragmentActivityValue extends Value<FragmentActivity> {
    }

    public Context getContext() throws Exception {
        return fragment != null ? fragment.value().requireContext() : activity.value();
    }

    public String getString(final int resId, final Object... args) throws Exception {
        return getContext().getString(resId, args);
    }

    public FragmentManager getFragmentManager() throws Exception {
        return fragment != null ? fragment.value().getChildFragmentManager() : activity.value().getSupportFragmentManager();
    }

    public void startActivity(final Intent intent) throws Exception {
        if (fragment != null) {
            fragment.value().startActivity(intent);
        } else {
            activity.value().startActivity(intent);
        }
    }
}
