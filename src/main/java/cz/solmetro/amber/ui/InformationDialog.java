/*
 * A dialog fragment with a title, a message and one dismissing button. The texts travel in the
 * argument bundle so they survive recreation. newInstance hands its arguments to init, which
 * subclasses can also call with their own instance to reuse the same keys. onCreateDialog reads
 * the texts back into an AlertDialog.
 */
package cz.solmetro.amber.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * A message with a title and one button that only closes it.
 */
public class InformationDialog extends DialogFragment {
    private static final String EXTRA_TITLE = "cz.solmetro.amber.ui.InformationDialog.Title";
    private static final String EXTRA_MESSAGE = "cz.solmetro.amber.ui.InformationDialog.Message";
    private static final String EXTRA_BUTTON = "cz.solmetro.amber.ui.InformationDialog.Button";

    public static InformationDialog newInstance(final Fragment target, final String title, final String message, final String button) {
        return init(new InformationDialog(), target, title, message, button);
    }

    /**
     * Gives the dialog its texts (a null button text shows "OK").
     */
    protected static <T extends InformationDialog> T init(final T dialog, final Fragment target, final String title,
                                                          final String message, final String button) {
        final Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_MESSAGE, message);
        args.putString(EXTRA_BUTTON, button);
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        // getString with a default also returns the default when the stored value is null, which
        // is how a null button text becomes the platform's OK label; the null listener leaves the
        // button only dismissing the dialog.
        return new AlertDialog.Builder(requireContext())
            .setTitle(args.getString(EXTRA_TITLE))
            .setMessage(args.getString(EXTRA_MESSAGE))
            .setPositiveButton(args.getString(EXTRA_BUTTON, getString(android.R.string.ok)), null)
            .create();
    }
}
