package cz.solmetro.amber.utils;

import android.content.Context;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.IFormatter;

import java.util.List;

public final class Utils {
    private Utils() {
    }

    public static <T extends SfaEntity> SimpleEntityAdapter<T> createSimpleEntityAdapter(Context context, List<T> items, IFormatter<T> formatter) {
        return new SimpleEntityAdapter<>(context, items, formatter);
    }

    public static <T> SimpleObjectAdapter<T> createSimpleObjectAdapter(Context context, List<T> items, IFormatter<T> formatter) {
        return new SimpleObjectAdapter<>(context, items, formatter);
    }

    /**
     * The message of the ClassCastException thrown when an object does not implement a type it
     * must, e.g. "MyFragment must implement Listener".
     */
    public static String getMustImplementMessage(Object object, Class<?> type) {
        return object.getClass().getName() + " must implement " + type.getName();
    }
}
