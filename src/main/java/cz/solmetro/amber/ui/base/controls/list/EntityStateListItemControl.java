/*
 * Shows an entity's state either as an icon or as a bar, choosing the style from an active
 * org-unit setting read through the DAO. The public constructors all lead to one that builds a
 * Cached lookup of the setting's string and a map holding both styles under the keys "icon" and
 * "bar". The private constructor wraps them in an anonymous control that looks up the chosen style
 * again on every view, update and margin call. An unknown or empty setting falls back to the icon
 * style.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnitSetting;
import cz.solmetro.amber.filters.OrgUnitSettingFilter;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.value.Cached;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.UUID;

public final class EntityStateListItemControl<ENTITY> extends ActionBarPreparedListItemControlWrap<ENTITY> {
    public EntityStateListItemControl(final ListItemControl<ENTITY> listItem, final Value<Context> context, final int drawableId,
        final Function<ENTITY, Integer> stateId) {
        // The drawable is fetched from the context only when needed, and requireNonNull throws if
        // the resource cannot be loaded.
        this(listItem, () -> Objects.requireNonNull(ContextCompat.getDrawable(context.value(), drawableId)), stateId);
    }

    public EntityStateListItemControl(final ListItemControl<ENTITY> listItem, final Value<Drawable> drawable,
        final Function<ENTITY, Integer> stateId) {
        // Every entity gets the same drawable.
        this(listItem, (entity) -> drawable.value(), stateId);
    }

    public EntityStateListItemControl(final ListItemControl<ENTITY> listItem, final Function<ENTITY, Drawable> drawable,
        final Function<ENTITY, Integer> stateId) {
        // Adapts a plain list item with DefaultActionBarPreparedListItemControl so it can be
        // wrapped by the state controls.
        this(new DefaultActionBarPreparedListItemControl(listItem), drawable, stateId);
    }

    public EntityStateListItemControl(final ActionBarPreparedListItemControl<ENTITY> listItem,
        final Function<ENTITY, Drawable> drawable, final Function<ENTITY, Integer> stateId) {
        this(new Cached(
            () -> {
                // The query looks for active settings of one fixed setting type with no org unit.
                final OrgUnitSettingFilter settingFilter = new OrgUnitSettingFilter();
                settingFilter.state = EntityState.Active;
                settingFilter.settingTypeId = UUID.fromString("A4DA4CB4-DD59-4105-AD7D-A73F0ED4DAC1");
                settingFilter.orgUnitId = null;
                final List<OrgUnitSetting> orgUnitSettings = Application.getInstance().getDao(OrgUnitSetting.class).getByFilter(settingFilter);

                // Only the first match is used. An empty result or a null value gives "", which
                // matches no key and so leads to the "icon" fallback.
                if (orgUnitSettings.size() > 0 && orgUnitSettings.get(0).getValueString() != null) {
                    return orgUnitSettings.get(0).getValueString();
                }
                return "";
            }
        ), new MapOf(
            new MapEntry(
                "icon",
                new EntityStateAsIconListItemControl<ENTITY>(listItem, drawable, stateId)
            ),
            new MapEntry(
                "bar",
                new EntityStateAsBarListItemControl<ENTITY>(listItem, stateId)
            )
        ));
    }

    private EntityStateListItemControl(final Value<String> layout, final Map<String, ActionBarPreparedListItemControl<ENTITY>> controls) {
        // Every method delegates to whichever control control() picks at call time, so view and
        // update should agree on the same setting value.
        super(new ActionBarPreparedListItemControl<ENTITY>() {
            @Override
            public View view(final ViewGroup parent) throws Exception {
                return this.control().view(parent);
            }

            @Override
            public void update(final View view, final ENTITY entity, final int position) throws Exception {
                this.control().update(view, entity, position);
            }

            @Override
            public int leftMargin(final Context context) throws Exception {
                return this.control().leftMargin(context);
            }

            @Override
            public int rightMargin(final Context context) throws Exception {
                return this.control().rightMargin(context);
            }

            private ActionBarPreparedListItemControl<ENTITY> control() throws Exception {
                // The value is lowercased, so "Bar" and "BAR" both pick the bar control.
                final String key = layout.value().toLowerCase();
                if (controls.containsKey(key)) {
                    return Objects.requireNonNull(controls.get(key));
                }
                // If the key is not found, "icon" is preferred, and otherwise the first entry in
                // the map's iteration order is used.
                if (controls.containsKey("icon")) {
                    return Objects.requireNonNull(controls.get("icon"));
                }
                if (controls.size() > 0) {
                    return controls.values().iterator().next();
                }
                // This is reached only when the map is empty.
                throw new NoSuchElementException("Map must contain at least one element");
            }
        });
    }
}
