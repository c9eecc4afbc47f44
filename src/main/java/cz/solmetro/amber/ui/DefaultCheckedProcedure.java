package cz.solmetro.amber.ui;

import android.content.Context;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.ScreenUtils;

/**
 * Runs the procedure; a failure is logged and reported to the user by a toast instead of being
 * thrown.
 */
public final class DefaultCheckedProcedure<T> implements Procedure<T> {
    private final Procedure<T> origin;
    private final Value<? extends Context> context;

    public DefaultCheckedProcedure(final Procedure<T> origin, final Context context) {
        this(origin, () -> context);
    }

    public DefaultCheckedProcedure(final Procedure<T> origin, final Value<? extends Context> context) {
        this.origin = origin;
        this.context = context;
    }

    @Override
    public void execute(final T parameter) {
        try {
            origin.execute(parameter);
        } catch (final Exception e) {
            LogMessage.logException(e);
            try {
                ScreenUtils.showToast(context.value(), R.string.unknown_error);
            } catch (final Exception ignored) {
                // the failure is logged already
            }
        }
    }
}
