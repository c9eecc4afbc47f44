/*
 * Asks the user for one line or several lines of text and hands the result back to a Listener. The
 * Listener is the target fragment, or the hosting activity when no target is set. newInstance
 * checks the target type and stores all inputs in the arguments, and onCreateDialog builds the
 * view from them. onShow replaces the positive button's click handling, so a required but blank
 * entry shows an error instead of closing the dialog. Both callbacks get the identification from
 * the arguments, so a caller can tell several such dialogs apart.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;

@Deprecated
public class SimpleTextFragment extends DialogFragmentBase implements DialogInterface.OnShowListener {
	
	private static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.Title";
    private static final String EXTRAS_LABEL = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.Label";
    private static final String EXTRAS_MULTILINE = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.Multiline";
    private static final String EXTRAS_REQUIRED = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.Required";
    private static final String EXTRAS_TEXT = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.Text";
    private static final String EXTRAS_IDENTIFICATION = "cz.solmetro.sfa.ui.dialogs.SimpleTextFragment.Identification";
    
    private TextView titleView;
    private TextView label;
    private EditText text;

    // data
    private ObjectIdentification _identification;


    /* STATIC CREATORS */

    public static SimpleTextFragment newInstance(Fragment targetFragment, ObjectIdentification identification, String title, String label, boolean multiline, boolean required, String text) {
        // A target that cannot receive the callbacks fails here, at creation. A null target is
        // allowed and leaves the activity as the receiver.
        if (targetFragment != null && !(targetFragment instanceof Listener)) {
            throw new ClassCastException(Utils.getMustImplementMessage(targetFragment, Listener.class));
        }

        Bundle args = new Bundle();
        args.putParcelable(EXTRAS_IDENTIFICATION, identification);
        args.putString(EXTRAS_TITLE, title);
        args.putString(EXTRAS_LABEL, label);
        args.putBoolean(EXTRAS_MULTILINE, multiline);
        args.putBoolean(EXTRAS_REQUIRED, required);
        args.putString(EXTRAS_TEXT, text);

        SimpleTextFragment fragment = new SimpleTextFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 0);

        return fragment;
    }


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = createView();
        findViews(view);
        updadeData(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // A listener set through the builder would close the dialog before any check could run, so
        // onShow attaches the handler instead.
        builder.setPositiveButton(getString(R.string.apply), null);  		//Ve stavu zobrazeni at to jde
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener is notified, and the builder's default handling then closes the
				// dialog.
				getTarget().onNegativeClick(SimpleTextFragment.this, _identification);
			}
		});
        
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        return dialog;
	}
	
	 @Override
    public void onShow(final DialogInterface dialog) {

        // getButton returns the button only once the dialog is shown, which is why the handler is
        // attached here and not in onCreateDialog.
        Button b = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	String enteredText = text.getText().toString();
                // Blank means empty after trimming, so "   " counts as missing. The listener still
                // receives the untrimmed text.
                if (getArguments().getBoolean(EXTRAS_REQUIRED, false) && enteredText.trim().length() == 0) {
                    text.setError(getString(R.string.required_value));
                } else {
                    getTarget().onPositiveClick(SimpleTextFragment.this, _identification, enteredText);
                    // The dialog closes only after valid text has been passed to the listener.
                    dialog.dismiss();
                }
            }
        });
    }
	
	private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.simple_string_dialog, null);
    }
	
	private void findViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        label = (TextView) view.findViewById(R.id.label);
        text = (EditText) view.findViewById(R.id.text);
    }
	
	private void updadeData(View view) {
        _identification = getArguments().getParcelable(EXTRAS_IDENTIFICATION);
        String title = getArguments().getString(EXTRAS_TITLE);
        String strLabel = getArguments().getString(EXTRAS_LABEL);
        String strText = getArguments().getString(EXTRAS_TEXT);

        titleView.setText(title);
        // A null label hides the label view instead of showing empty text.
        if (strLabel == null) {
            label.setVisibility(View.GONE);
        } else {
            label.setText(strLabel);
        }
        // A null initial text becomes an empty field.
        text.setText(strText == null ? "" : strText);
        if (getArguments().getBoolean(EXTRAS_MULTILINE)) {
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);    //Multiline
            // Multiline mode also hides the label, even when one was given.
            label.setVisibility(View.GONE);
        }
    }
	
	/* LISTENER */

    public interface Listener {
        void onPositiveClick(SimpleTextFragment sender, ObjectIdentification identification, String text);
        void onNegativeClick(SimpleTextFragment sender, ObjectIdentification identification);
    }

	
	 /* HELPERS */

    private Listener getTarget() {
        // returning listener (only one avaiable)
        return (getTargetFragment() == null ? (Listener)getActivity() : (Listener)getTargetFragment());
    }

}
