package cz.solmetro.amber.ui;

import android.view.View;

import cz.solmetro.amber.ui.base.FastClickDetector;

/**
 * A click listener that ignores a click following the previous one too closely (a double tap).
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private final FastClickDetector detector = new FastClickDetector();

    @Override
    public final void onClick(final View v) {
        if (!detector.isFastClick()) {
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
