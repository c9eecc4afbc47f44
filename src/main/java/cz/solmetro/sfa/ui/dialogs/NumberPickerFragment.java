/*
 * Shows a dialog that asks for one integer and reports the outcome to a listener. newInstance
 * stores the id, an optional position, the title, the label, a starting number and optional bounds
 * in the fragment arguments. onCreateDialog builds the view and fills it from those arguments.
 * onShow then takes over the Apply button's clicks so the input can be checked before the dialog
 * closes. The listener is the target fragment when one is set, otherwise the hosting activity;
 * Apply reports a parsed value only when it is non-empty, numeric and within any stored bound, and
 * Cancel reports without a value.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;

import java.util.UUID;

public class NumberPickerFragment extends DialogFragmentBase implements DialogInterface.OnShowListener
{
    /**
     * Receives the outcome; id and position come back unchanged from newInstance, so the caller
     * can tell which item the dialog was opened for.
     */
    public interface Listener
    {
        void onPositiveClick(UUID id, Integer position, Integer number);

        void onNegativeClick(UUID id, Integer position);
    }

    private static final String EXTRAS_ID = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.Id";
    private static final String EXTRAS_POSITION = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.Position";
    private static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.Title";
    private static final String EXTRAS_LABEL = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.Label";
    private static final String EXTRAS_NUMBER = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.Number";
    private static final String EXTRAS_MIN_VALUE = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.MinValue";
    private static final String EXTRAS_MAX_VALUE = "cz.solmetro.sfa.ui.dialogs.NumberPickerFragment.MaxValue";

    private UUID id;
    private Integer position;

    private TextView titleView;
    private TextView labelView;
    private NumberPicker numberPicker;

    public static NumberPickerFragment newInstance(Fragment target, UUID id, Integer position, String title,
            String label, Integer number)
    {
        return newInstance(target, id, position, title, label, number, null, null);
    }

    /**
     * A non-null target that does not implement Listener throws ClassCastException here, at
     * creation, instead of on a click. A null position, number, minValue or maxValue leaves its
     * key out of the bundle, and the reading side treats a missing key as not given.
     */
    public static NumberPickerFragment newInstance(Fragment target, UUID id, Integer position, String title,
            String label, Integer number, Integer minValue, Integer maxValue)
    {
        if (target != null && !(target instanceof Listener))
        {
            throw new ClassCastException(Utils.getMustImplementMessage(target, Listener.class));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRAS_ID, id);
        if (position != null)
        {
            bundle.putInt(EXTRAS_POSITION, position);
        }
        bundle.putString(EXTRAS_TITLE, title);
        bundle.putString(EXTRAS_LABEL, label);
        if (number != null)
        {
            bundle.putInt(EXTRAS_NUMBER, number);
        }
        if (minValue != null)
        {
            bundle.putInt(EXTRAS_MIN_VALUE, minValue);
        }
        if (maxValue != null)
        {
            bundle.putInt(EXTRAS_MAX_VALUE, maxValue);
        }
        NumberPickerFragment instance = new NumberPickerFragment();
        instance.setArguments(bundle);
        // A null target makes getTarget fall back to the activity, which must then implement
        // Listener.
        instance.setTargetFragment(target, 0);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = createView();
        findViews(view);
        updadeData(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // The null listener is replaced in onShow, because a listener set here would let
        // AlertDialog dismiss on every click, even on invalid input.
        builder.setPositiveButton(getString(R.string.apply), null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel reports only id and position, since no value was accepted.
                getTarget().onNegativeClick(id, position);
            }
        });
        Dialog dialog = builder.create();

        // onShow is needed because getButton returns the buttons only once the dialog is shown.
        dialog.setOnShowListener(this);

        return dialog;
    }

    private View createView()
    {
        @SuppressWarnings("deprecation")
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return factory.inflate(R.layout.number_picker_dialog, null);
    }

    private void findViews(View v)
    {
        titleView = (TextView) v.findViewById(R.id.title);
        labelView = (TextView) v.findViewById(R.id.label);
        numberPicker = (NumberPicker) v.findViewById(R.id.number_picker);
    }

    /**
     * Must run after findViews, because it writes into the views that call stores. It also
     * restores id and position from the arguments, and both button handlers later pass these to
     * the listener.
     */
    private void updadeData(View v)
    {
        id = (UUID) getArguments().getSerializable(EXTRAS_ID);
        position = (getArguments().containsKey(EXTRAS_POSITION)) ? getArguments().getInt(EXTRAS_POSITION) : null;
        String title = getArguments().getString(EXTRAS_TITLE);
        String label = getArguments().getString(EXTRAS_LABEL);
        // Without stored bounds the picker gets 0 to 9999999, but onShow checks only bounds
        // actually stored in the arguments, not these defaults.
        int minValue = getArguments().getInt(EXTRAS_MIN_VALUE, 0);
        int maxValue = getArguments().getInt(EXTRAS_MAX_VALUE, 9999999);

        Integer number = null;
        if (getArguments().containsKey(EXTRAS_NUMBER))
        {
            number = getArguments().getInt(EXTRAS_NUMBER);
        }

        titleView.setText(title);
        // A null label hides the label view completely instead of showing empty text.
        if (label == null)
        {
            labelView.setVisibility(View.GONE);
        }
        else
        {
            labelView.setText(label);
        }
        numberPicker.setRange(minValue, maxValue, false);
        // Allowing null lets a missing starting number show as an empty field.
        numberPicker.setAllowNullValue(true);
        numberPicker.setCurrentValue(number);
    }

    private Listener getTarget()
    {
        // The casts throw ClassCastException if the chosen target does not implement Listener.
        return (getTargetFragment() == null) ? (Listener) getActivity() : (Listener) getTargetFragment();
    }

    @Override
    public void onShow(final DialogInterface dialog)
    {
        // Replacing the button's own click listener stops the automatic dismiss, so dismiss runs
        // only after the value passes every check.
        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String valueString = numberPicker.getInputText();
                // Empty input shows the required-value toast and leaves the dialog open.
                if (valueString.length() > 0)
                {
                    int value;
                    try
                    {
                        // Text that is not a valid int fails here, for example "99999999999",
                        // which is above Integer.MAX_VALUE; the dialog stays open with a format
                        // error.
                        value = Integer.parseInt(valueString);
                    }
                    catch (NumberFormatException e)
                    {
                        Toast.makeText(getActivity(), getString(R.string.number_format_error), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    // Example: with min 5 and max 10 stored, 3 fails the first test, 12 fails the
                    // second, and 7 reaches the listener.
                    if (getArguments().containsKey(EXTRAS_MIN_VALUE)
                            && getArguments().getInt(EXTRAS_MIN_VALUE) > value)
                    {
                        setMinMaxError();
                        return;
                    }
                    else if (getArguments().containsKey(EXTRAS_MAX_VALUE)
                            && getArguments().getInt(EXTRAS_MAX_VALUE) < value)
                    {
                        setMinMaxError();
                        return;
                    }

                    getTarget().onPositiveClick(id, position, value);

                    dialog.dismiss();
                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.required_value), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Picks the message from the stored bounds: with both stored, one range message; with only
     * one, the matching minimum or maximum message. onShow calls it only after a stored bound
     * fails, so at least one bound is always present.
     */
    private void setMinMaxError()
    {
        if (getArguments().containsKey(EXTRAS_MIN_VALUE) && getArguments().containsKey(EXTRAS_MAX_VALUE))
        {
            int minValue = getArguments().getInt(EXTRAS_MIN_VALUE);
            int maxValue = getArguments().getInt(EXTRAS_MAX_VALUE);
            Toast.makeText(
                    getActivity(),
                    getString(R.string.number_range_error, TextUtils.formatInteger(minValue), TextUtils
                            .formatInteger(maxValue)), Toast.LENGTH_LONG).show();
        }
        else
        {
            if (getArguments().containsKey(EXTRAS_MIN_VALUE))
            {
                int minValue = getArguments().getInt(EXTRAS_MIN_VALUE);
                Toast.makeText(getActivity(),
                        getString(R.string.number_range_minimum_error, TextUtils.formatInteger(minValue)),
                        Toast.LENGTH_LONG).show();
            }
            if (getArguments().containsKey(EXTRAS_MAX_VALUE))
            {
                int maxValue = getArguments().getInt(EXTRAS_MAX_VALUE);
                Toast.makeText(getActivity(),
                        getString(R.string.number_range_maximum_error, TextUtils.formatInteger(maxValue)),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
