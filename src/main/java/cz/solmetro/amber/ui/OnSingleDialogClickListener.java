package cz.solmetro.amber.ui;

import android.content.DialogInterface;

import cz.solmetro.amber.ui.base.FastClickDetector;

/**
 * A dialog click listener that ignores a click following the previous one too closely.
 */
public abstract class OnSingleDialogClickListener implements DialogInterface.OnClickListener {
    private final FastClickDetector detector = new FastClickDetector();

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (!detector.isFastClick()) {
            onSingleClick(dialog, which);
        }
    }

    public abstract void onSingleClick(DialogInterface dialog, int which);
}
