/*
 * Wraps the view made by QuestionnaireDetailFragment.createView in an AlertDialog with one OK
 * button. newInstance stores the questionnaire and customer ids in the arguments, and
 * onCreateDialog reads them back.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.solmetro.sfa.R;

import java.util.UUID;

/**
 * The questionnaire's detail (QuestionnaireDetailFragment) as a dialog, on large screens.
 */
public class QuestionnaireDetailDialog extends DialogFragment {
    /**
     * Argument keys; both values are stored as UUIDs.
     */
    private static final String EXTRA_ID = "cz.solmetro.sfa.ui.questionnaire.QuestionnaireDetailDialog.Id";
    private static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.questionnaire.QuestionnaireDetailDialog.CustomerId";

    /**
     * The target fragment is set with request code 0; the shown code sends it no result.
     */
    public static QuestionnaireDetailDialog newInstance(Fragment target, UUID questionnaireId, UUID customerId) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ID, questionnaireId);
        args.putSerializable(EXTRA_CUSTOMER_ID, customerId);
        QuestionnaireDetailDialog dialog = new QuestionnaireDetailDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The container is null because the dialog holds the view; the OK button has no listener
        // and only closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setView(QuestionnaireDetailFragment.createView(LayoutInflater.from(requireContext()), null,
                        (UUID) requireArguments().getSerializable(EXTRA_ID), (UUID) requireArguments().getSerializable(EXTRA_CUSTOMER_ID)))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
