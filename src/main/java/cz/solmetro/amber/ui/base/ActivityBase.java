package cz.solmetro.amber.ui.base;

/**
 * Base of the activities that build their own view.
 */
public abstract class ActivityBase extends FragmentActivityBase {
}
