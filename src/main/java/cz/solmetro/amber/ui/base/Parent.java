/*
 * Resolves a type for a fragment by walking up its host chain; the base fragments' getParent
 * methods delegate here.
 */
package cz.solmetro.amber.ui.base;

import androidx.fragment.app.Fragment;

/**
 * Finds what a fragment's hosts implement: the nearest parent fragment first, then the activity.
 */
final class Parent {
    private final Fragment fragment;

    Parent(final Fragment fragment) {
        this.fragment = fragment;
    }

    <T> T of(final Class<T> type, final boolean required) {
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        // isInstance is false for a null activity, so a detached fragment with no matching parent
        // falls through to the required check.
        if (type.isInstance(fragment.getActivity())) {
            return type.cast(fragment.getActivity());
        }
        if (required) {
            // The message names both the fragment class and the wanted type.
            throw new IllegalStateException(fragment.getClass().getName() + " has no parent implementing " + type.getName());
        }
        return null;
    }
}
