package cz.solmetro.amber.utils;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;

import java.util.List;

public class Utils {

    /**
     * A spinner adapter over a copy of the items (null items allowed), each row showing the
     * formatter's text.
     */
    public static <T> SimpleObjectAdapter<T> createSimpleObjectAdapter(Context context, List<T> items, IFormatter<T> formatter) {
        return new SimpleObjectAdapter<>(context, items, formatter);
    }

    /**
     * A spinner adapter of the items written by the formatter.
     */
    public static <T> SimpleEntityAdapter<T> createSimpleEntityAdapter(Context context, List<T> items, IFormatter<T> formatter) {
        SimpleEntityAdapter<T> adapter = new SimpleEntityAdapter<>(context, android.R.layout.simple_spinner_item,
                android.R.id.text1, android.R.layout.simple_spinner_dropdown_item, items);
        adapter.setFormatter(formatter);
        return adapter;
    }

    /**
     * A list (dialog) adapter of the items written by the formatter.
     */
    public static <T> SimpleEntityAdapter<T> createSimpleEntityAdapterForList(Context context, List<T> items, IFormatter<T> formatter) {
        SimpleEntityAdapter<T> adapter = new SimpleEntityAdapter<>(context, android.R.layout.simple_list_item_1,
                android.R.id.text1, android.R.layout.simple_list_item_1, items);
        adapter.setFormatter(formatter);
        return adapter;
    }

    public static String getMustImplementMessage(Object object, Class<?> type) {
        return object.getClass().getName() + " must implement " + type.getName();
    }
}
