package cz.solmetro.amber.ui.base.controls.common;

/**
 * Data of a control: load fills it (off the main thread), clear releases it.
 */
public interface ControlContent {
    void load() throws Exception;

    void clear() throws Exception;
}
