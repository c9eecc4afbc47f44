package cz.solmetro.sfa.ui;

import android.content.Context;
import android.widget.Spinner;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.DuePeriod;
import cz.solmetro.sfa.entities.PaymentMode;

import java.util.Comparator;
import java.util.List;

public final class AdapterUtils {
    private AdapterUtils() {
    }

    /**
     * The active payment modes by name after a null row ("all" for a filter, else "not assigned").
     */
    public static void fillPaymentModes(Context context, Spinner spinner, boolean forFilter) {
        fill(context, spinner, PaymentMode.class, forFilter);
    }

    public static void fillDuePeriods(Context context, Spinner spinner, boolean forFilter) {
        fill(context, spinner, DuePeriod.class, forFilter);
    }

    private static <T extends SfaEntity & cz.solmetro.amber.entities.INameProvider> void fill(Context context, Spinner spinner, Class<T> type, boolean forFilter) {
        List<T> items = SfaApp.getInstance().getDao(type).getByFilter(new IClause[]{new EqualFilter("state", EntityState.Active)});
        items.sort(Comparator.comparing(T::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
        items.add(0, null);
        spinner.setAdapter(Utils.createSimpleEntityAdapter(context, items, new DefaultNameFormatter<>(forFilter ? R.string.filter_all : R.string.not_assigned)));
    }
}
