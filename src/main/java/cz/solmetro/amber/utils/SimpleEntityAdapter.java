package cz.solmetro.amber.utils;

import android.content.Context;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.IFormatter;

import java.util.List;

/**
 * A spinner adapter over entities; an entity is found by its id.
 */
public class SimpleEntityAdapter<T extends SfaEntity> extends SimpleObjectAdapter<T> {
    public SimpleEntityAdapter(Context context, List<T> items, IFormatter<T> formatter) {
        super(context, items, formatter);
    }
}
