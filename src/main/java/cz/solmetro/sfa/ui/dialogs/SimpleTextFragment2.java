/*
 * Builds in code a dialog with an optional label above one EditText, reading every setting from
 * the arguments so it can be built again from them. The identification given is handed back
 * unchanged with each answer, so the listener can tell which object the answer belongs to. Cancel
 * reports through the builder's handler, while Apply checks the text before reporting.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;

/**
 * Text input dialog that reports to the nearest parent fragment, else the activity, implementing
 * Listener. A required text that is blank keeps the dialog open with an error.
 */
public class SimpleTextFragment2 extends DialogFragmentBase {
    /**
     * The keys are prefixed with the class name so they do not clash with other entries in the
     * bundle.
     */
    private static final String EXTRAS_IDENTIFICATION = SimpleTextFragment2.class.getName() + ".Identification";
    private static final String EXTRAS_TITLE = SimpleTextFragment2.class.getName() + ".Title";
    private static final String EXTRAS_LABEL = SimpleTextFragment2.class.getName() + ".Label";
    private static final String EXTRAS_MULTILINE = SimpleTextFragment2.class.getName() + ".Multiline";
    private static final String EXTRAS_REQUIRED = SimpleTextFragment2.class.getName() + ".Required";
    private static final String EXTRAS_TEXT = SimpleTextFragment2.class.getName() + ".Text";

    public static SimpleTextFragment2 newInstance(ObjectIdentification identification, String title, String label, boolean multiline, boolean required, String text) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRAS_IDENTIFICATION, identification);
        args.putString(EXTRAS_TITLE, title);
        args.putString(EXTRAS_LABEL, label);
        args.putBoolean(EXTRAS_MULTILINE, multiline);
        args.putBoolean(EXTRAS_REQUIRED, required);
        args.putString(EXTRAS_TEXT, text);
        SimpleTextFragment2 fragment = new SimpleTextFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final ObjectIdentification identification = args.getParcelable(EXTRAS_IDENTIFICATION);
        LinearLayout view = new LinearLayout(requireContext());
        view.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels for the left, top and right sides; the bottom padding is zero.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, 0);
        TextView label = new TextView(requireContext());
        label.setText(args.getString(EXTRAS_LABEL));
        // The label is hidden when it is null and also whenever the text is multi-line, so a
        // multi-line dialog never shows its label.
        label.setVisibility(args.getString(EXTRAS_LABEL) == null || args.getBoolean(EXTRAS_MULTILINE) ? View.GONE : View.VISIBLE);
        final EditText text = new EditText(requireContext());
        text.setId(R.id.text);
        // A null or missing text starts the field empty.
        text.setText(args.getString(EXTRAS_TEXT, ""));
        if (args.getBoolean(EXTRAS_MULTILINE)) {
            // Multi-line input is set only when asked for; otherwise the EditText keeps its
            // default input type.
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        view.addView(label);
        view.addView(text);

        final AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(EXTRAS_TITLE))
                .setView(view)
                .setPositiveButton(R.string.apply, null)
                .setNegativeButton(R.string.cancel, (d, which) -> getParent(Listener.class, true).onNegativeClick(this, identification))
                .create();
        // The positive button gets its handler once shown, so a refused text does not dismiss.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String entered = text.getText().toString();
            // Trimming is used only for this check. Example: "  " with required set shows the
            // error and stays open, while " ab " is accepted and reported as " ab ".
            if (args.getBoolean(EXTRAS_REQUIRED) && entered.trim().isEmpty()) {
                text.setError(getString(R.string.required_value));
            } else {
                // The listener is told before the dialog is dismissed.
                getParent(Listener.class, true).onPositiveClick(this, identification, entered);
                dialog.dismiss();
            }
        }));
        return dialog;
    }

    /**
     * onPositiveClick receives the text exactly as entered, untrimmed; onNegativeClick carries
     * only the identification.
     */
    public interface Listener {
        void onPositiveClick(SimpleTextFragment2 dialog, ObjectIdentification objectId, String inputText);

        void onNegativeClick(SimpleTextFragment2 dialog, ObjectIdentification objectId);
    }
}
