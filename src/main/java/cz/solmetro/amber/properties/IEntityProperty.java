package cz.solmetro.amber.properties;

import android.content.Context;

/**
 * Describes a property of an entity: its caption and how its value is written.
 */
public interface IEntityProperty<E, V> {
    int getCaptionResId();

    String format(Context context, V value);
}
