package cz.solmetro.amber.ui.listeners;

/**
 * Tells which crash file to show; null when none is selected.
 */
public interface IUncaughtExceptionFileProvider {
    String getUncaughtExceptionFileName();
}
