/*
 * Wraps an intent as a procedure: executing it ignores the parameter and asks the parent fragment
 * or activity to start the intent's activity.
 */
package cz.solmetro.amber.ui;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.common.IntentEx;

/**
 * Starts the activity of the intent from the fragment or activity.
 */
public final class ActivityStart<T> implements Procedure<T> {
    private final FragmentOrActivity parent;
    private final IntentEx intent;

    public ActivityStart(final FragmentOrActivity parent, final IntentEx intent) {
        this.parent = parent;
        this.intent = intent;
    }

    @Override
    public void execute(final T parameter) throws Exception {
        // asIntent is called on each execution, not once at construction.
        parent.startActivity(intent.asIntent());
    }
}
