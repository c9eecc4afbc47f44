/*
 * Shows a two-button alert dialog whose title, message, button labels and button callbacks travel
 * in the fragment's argument Bundle. Args writes these values into a Bundle and reads them back
 * with null checks. onCreateDialog wraps getArguments() in Args and wires each button to run its
 * procedure, logging any exception and showing a toast.
 */
package cz.solmetro.amber.ui.base.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.procedure.SerializableProcedure;
import cz.solmetro.amber.utils.ScreenUtils;

import java.util.Objects;

public class Confirmation extends DialogFragment {
    public static final class Args implements BundleEx {
        /**
         * Each key is prefixed with the Args class name so it cannot clash with other entries in
         * the same Bundle.
         */
        private static final String TITLE = Args.class.getName() + ".Title";
        private static final String MESSAGE = Args.class.getName() + ".Message";
        private static final String POSITIVE_TEXT = Args.class.getName() + ".PositiveText";
        private static final String NEGATIVE_TEXT = Args.class.getName() + ".NegativeText";
        private static final String POSITIVE_ACTION = Args.class.getName() + ".PositiveAction";
        private static final String NEGATIVE_ACTION = Args.class.getName() + ".NegativeAction";

        private final Bundle args;

        public Args(
            final String title,
            final String message,
            final String positiveText,
            final String negativeText,
            final SerializableProcedure<Void> positive,
            final SerializableProcedure<Void> negative
        ) {
            this(new Bundle());

            this.args.putString(TITLE, title);
            this.args.putString(MESSAGE, message);
            this.args.putString(POSITIVE_TEXT, positiveText);
            this.args.putString(NEGATIVE_TEXT, negativeText);
            // The procedures must be serializable so the Bundle can store them alongside the
            // strings.
            this.args.putSerializable(POSITIVE_ACTION, positive);
            this.args.putSerializable(NEGATIVE_ACTION, negative);
        }

        /**
         * Keeps a reference to the given Bundle, so reads see whatever that Bundle holds.
         */
        Args(final Bundle args) {
            this.args = args;
        }

        public String title() {
            // Each getter throws NullPointerException when its entry is absent or null, so all six
            // values must be non-null.
            return Objects.requireNonNull(this.args.getString(TITLE));
        }

        public String message() {
            return Objects.requireNonNull(this.args.getString(MESSAGE));
        }

        public String positiveText() {
            return Objects.requireNonNull(this.args.getString(POSITIVE_TEXT));
        }

        public String negativeText() {
            return Objects.requireNonNull(this.args.getString(NEGATIVE_TEXT));
        }

        public SerializableProcedure<Void> positiveAction() {
            // The cast is unchecked, so a value of another type under this key fails only when
            // execute is called.
            return Objects.requireNonNull(((SerializableProcedure<Void>) this.args.getSerializable(POSITIVE_ACTION)));
        }

        public SerializableProcedure<Void> negativeAction() {
            return Objects.requireNonNull(((SerializableProcedure<Void>) this.args.getSerializable(NEGATIVE_ACTION)));
        }

        @Override
        public Bundle asBundle() {
            // Returns the same Bundle instance that the getters read from.
            return this.args;
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The fragment's arguments must already hold an Args bundle; otherwise the getters below
        // fail.
        final Args args = new Args(getArguments());

        // All texts are read here, so a missing entry fails while the dialog is being built, not
        // when a button is clicked.
        return new AlertDialog.Builder(requireContext())
            .setTitle(args.title())
            .setMessage(args.message())
            .setPositiveButton(args.positiveText(), (dialog, id) -> {
                try {
                    // null is passed because the procedure's type parameter is Void.
                    args.positiveAction().execute(null);
                } catch (Exception e) {
                    // The exception is caught so a failing action logs it and shows the
                    // unknown_error toast instead of propagating.
                    LogMessage.logException(e);
                    ScreenUtils.showToast(getContext(), R.string.unknown_error);
                }
            })
            .setNegativeButton(
                args.negativeText(),
                (dialog, id) -> {
                    try {
                        // Handles failures the same way as the positive button.
                        args.negativeAction().execute(null);
                    } catch (Exception e) {
                        LogMessage.logException(e);
                        ScreenUtils.showToast(getContext(), R.string.unknown_error);
                    }
                }
            )
            .create();
    }
}
