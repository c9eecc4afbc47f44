/*
 * Pairs a fragment with typed arguments and attaches them only when asFragment is called.
 */
package cz.solmetro.amber.ui.base;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.common.BundleEx;

/**
 * A fragment given its arguments.
 */
public final class FragmentWithArgs<ARGS extends BundleEx> {
    private final Fragment fragment;
    private final ARGS args;

    public FragmentWithArgs(final Fragment fragment, final ARGS args) {
        this.fragment = fragment;
        this.args = args;
    }

    public Fragment asFragment() {
        // Each call converts args again and replaces the fragment's current arguments.
        fragment.setArguments(args.asBundle());
        return fragment;
    }
}
