/*
 * A read-only text field holding one nullable SfaDate. A click opens a DatePickerDialog at the
 * current date or today, and a long click clears it; both paths go through setSelectedDate, which
 * stores the date and refreshes the shown text.
 */
package cz.solmetro.amber.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.SfaDateFormatter;

/**
 * A date field: a tap opens a date picker, a long tap clears the date.
 */
public class SfaDateTimePicker extends AppCompatTextView {
    private SfaDate selectedDate;

    public SfaDateTimePicker(final Context context) {
        this(context, null);
    }

    public SfaDateTimePicker(final Context context, final AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        // Not focusable, so the edit-text style only affects looks and a tap goes straight to the
        // click listener.
        setFocusable(false);
        setOnClickListener(v -> {
            // For example, a stored month 3 opens the picker at index 2, and a picked index 2 is
            // stored back as month 3.
            final SfaDate date = selectedDate == null ? SfaDate.getToday() : selectedDate;
            // the picker counts months from 0, SfaDate from 1
            new DatePickerDialog(getContext(), (picker, year, month, day) -> setSelectedDate(new SfaDate(year, month + 1, day)),
                date.getYear(), date.getMonth() - 1, date.getDay()).show();
        });
        setOnLongClickListener(v -> {
            setSelectedDate(null);
            // Returning true consumes the long press so it does not also fire the click listener.
            return true;
        });
    }

    public SfaDate getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(final SfaDate date) {
        selectedDate = date;
        setText(new SfaDateFormatter("").format(getContext(), date));
    }
}
