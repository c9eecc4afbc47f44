package cz.solmetro.amber.ui;

/**
 * A part of a screen that may take the back press: true means it handled it.
 */
public interface IBackHandler {
    boolean onBackPressed();
}
