/*
 * A two-button alert whose texts, and whose id and value to report back, are all kept in the
 * arguments bundle, so onCreateDialog can rebuild the dialog from them. The Listener that receives
 * each answer is looked up only when a button is clicked.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.solmetro.sfa.R;

import java.util.UUID;

/**
 * A question with a positive and a negative button (Delete and Cancel when their texts are null). The answer goes, with the id and number
 * given, to the Listener: the target fragment, else the parent fragment when asked for, else the
 * activity.
 */
public class ConfirmationDialogFragment extends DialogFragment {
    /**
     * The keys are prefixed with the class name so they cannot clash with other entries in the
     * bundle.
     */
    private static final String EXTRA_PARENT_LISTENER = "cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment.ParentListener";
    private static final String EXTRA_ID = "cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment.Id";
    private static final String EXTRA_VALUE = "cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment.Value";
    private static final String EXTRA_TITLE = "cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment.Title";
    private static final String EXTRA_MESSAGE = "cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment.Message";
    private static final String EXTRA_POSITIVE = "cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment.Positive";
    private static final String EXTRA_NEGATIVE = "cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment.Negative";

    public interface Listener {
        void onPositiveClick(ConfirmationDialogFragment dialog, UUID id, Integer value);

        void onNegativeClick(ConfirmationDialogFragment dialog, UUID id, Integer value);
    }

    /**
     * Passes parentListener as false, so answers go to the target, or to the activity when the
     * target is null.
     */
    public static ConfirmationDialogFragment newInstance(final Fragment target, final UUID id, final Integer value, final String title,
                                                         final String message, final String positive, final String negative) {
        return newInstance(target, false, id, value, title, message, positive, negative);
    }

    /**
     * With parentListener the answer goes to the parent fragment (the dialog is shown by its child
     * fragment manager).
     */
    public static ConfirmationDialogFragment newInstance(final Fragment target, final boolean parentListener, final UUID id,
                                                         final Integer value, final String title, final String message,
                                                         final String positive, final String negative) {
        final Bundle args = new Bundle();
        args.putBoolean(EXTRA_PARENT_LISTENER, parentListener);
        // Id and value may be null; they are stored as Serializable and cast back in
        // onCreateDialog.
        args.putSerializable(EXTRA_ID, id);
        args.putSerializable(EXTRA_VALUE, value);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_MESSAGE, message);
        args.putString(EXTRA_POSITIVE, positive);
        args.putString(EXTRA_NEGATIVE, negative);
        final ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
        dialog.setArguments(args);
        // The target may be null, in which case listener() falls through to the parent fragment or
        // the activity.
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    /**
     * Asks whether to delete; the buttons are Delete and Cancel.
     */
    public static ConfirmationDialogFragment newDeleteRecordDialogInstance(final Fragment target, final UUID id, final Integer value,
                                                                           final String title, final String message) {
        // The null button texts make onCreateDialog use its Delete and Cancel defaults.
        return newInstance(target, id, value, title, message, null, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final UUID id = (UUID) args.getSerializable(EXTRA_ID);
        final Integer value = (Integer) args.getSerializable(EXTRA_VALUE);
        return new AlertDialog.Builder(requireContext())
            .setTitle(args.getString(EXTRA_TITLE))
            .setMessage(args.getString(EXTRA_MESSAGE))
            .setPositiveButton(args.getString(EXTRA_POSITIVE, getString(R.string.delete)),
                (dialog, which) -> listener().onPositiveClick(this, id, value))
            .setNegativeButton(args.getString(EXTRA_NEGATIVE, getString(R.string.cancel)),
                (dialog, which) -> listener().onNegativeClick(this, id, value))
            .create();
    }

    /**
     * The order of checks decides who is told: a target wins even when parentListener is true. The
     * chosen object must implement Listener, or the cast throws ClassCastException.
     */
    private Listener listener() {
        if (getTargetFragment() != null) {
            return (Listener) getTargetFragment();
        }
        if (requireArguments().getBoolean(EXTRA_PARENT_LISTENER)) {
            return (Listener) getParentFragment();
        }
        return (Listener) getActivity();
    }
}
