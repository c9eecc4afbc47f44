/*
 * Shows a formatted date in a field that can be tapped to pick a new one. Open builds a
 * DatePickerDialog starting at the current value, or at today when there is none. The dialog is
 * bounded by min and max when they are set. A picked date goes to change, and then the field is
 * redrawn. Update formats the value; init and clear do nothing.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.SfaDateFormatter;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

/**
 * A date field; a tap opens a date picker (limited by the minimum and maximum when they are not
 * null) and the picked date is passed to the change procedure.
 */
public final class SfaDateEditControl implements Control {
    private final Value<Context> context;
    private final Value<SfaDate> value;
    private final Value<SfaDate> min;
    private final Value<SfaDate> max;
    private final Procedure<SfaDate> change;
    /**
     * Built on first request and cached; its click handler opens the picker, and any exception is
     * logged rather than thrown out of the click.
     */
    private final Value<TextView> view;

    public SfaDateEditControl(final Value<Context> context, final Value<SfaDate> value, final Procedure<SfaDate> change) {
        // Both bounds give null, so the picker is unbounded.
        this(context, value, () -> null, () -> null, change);
    }

    public SfaDateEditControl(final Value<Context> context, final Value<SfaDate> value, final Value<SfaDate> min,
                              final Value<SfaDate> max, final Procedure<SfaDate> change) {
        this.context = context;
        this.value = value;
        this.min = min;
        this.max = max;
        this.change = change;
        this.view = new Cached<>(() -> {
            final TextView view = Views.field(context.value());
            view.setOnClickListener(v -> {
                try {
                    open();
                } catch (final Exception e) {
                    LogMessage.logException(e);
                }
            });
            return view;
        });
    }

    private void open() throws Exception {
        // With no value the picker starts at today, but the value stays null until a date is
        // actually picked.
        final SfaDate date = value.value() == null ? SfaDate.getToday() : value.value();
        // The callback runs only when a date is set, so a dismissed dialog passes nothing; update
        // runs only when change succeeds, otherwise the error is logged.
        final DatePickerDialog dialog = new DatePickerDialog(context.value(), (picker, year, month, day) -> {
            try {
                // the picker counts months from 0, SfaDate from 1
                change.execute(new SfaDate(year, month + 1, day));
                update();
            } catch (final Exception e) {
                LogMessage.logException(e);
            }
        }, date.getYear(), date.getMonth() - 1, date.getDay());
        // Min and max are read each time the dialog opens, so a change of the bounds applies from
        // the next tap; they are given as milliseconds of the date's Date form.
        if (min.value() != null) {
            dialog.getDatePicker().setMinDate(min.value().toDate().getTime());
        }
        if (max.value() != null) {
            dialog.getDatePicker().setMaxDate(max.value().toDate().getTime());
        }
        dialog.show();
    }

    @Override
    public void init() {
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        // The field is redrawn from the value, not from the picked date, so after a pick it shows
        // the new date only if change stored it in the value.
        view.value().setText(new SfaDateFormatter("").format(context.value(), value.value()));
    }

    @Override
    public void clear() {
    }
}
