package cz.solmetro.amber.ui.base.feature;

/**
 * A part of a ControlActivityBase: init and update run in onCreate, onBackPressed returns true
 * when it took the back press, clear runs when the activity ends for good.
 */
public interface Feature {
    void init() throws Exception;

    void update() throws Exception;

    boolean onBackPressed() throws Exception;

    void clear() throws Exception;
}
