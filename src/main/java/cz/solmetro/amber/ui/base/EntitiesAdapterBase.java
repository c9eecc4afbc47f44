/*
 * Narrows ListAdapterBase to SfaEntity items, passing the context and list straight through; rows
 * still come from subclasses.
 */
package cz.solmetro.amber.ui.base;

import android.content.Context;

import cz.solmetro.amber.entities.SfaEntity;

import java.util.List;

/**
 * A ListAdapterBase of entities.
 */
public abstract class EntitiesAdapterBase<T extends SfaEntity> extends ListAdapterBase<T> {

    public EntitiesAdapterBase(final Context context, final List<T> items) {
        super(context, items);
    }
}
