/*
 * Builds a list row that stacks the wrapped control above a horizontal bar of action controls, and
 * on each bind fills the row and shows the bar only while the row's position counts as checked.
 * view creates the views and tags the row and the bar with ids held by this instance. update finds
 * them again by those ids, so it must get a view tree made by this instance's view. A weighted
 * space splits the standard actions from the dangerous ones. The background comes from the theme
 * or from a function of the entity.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Space;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

import java.util.Collections;

/**
 * A list row: the control, then an action bar with the actions (standard ones at the start,
 * dangerous ones at the end) shown while the row is checked. The background comes from the
 * entity; without one the row shows the checked state itself.
 */
public final class StandardListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    /**
     * Each instance gets its own row and bar ids, so findViewById in update reaches this control's
     * views even when other controls in the same row set ids too.
     */
    private final Value<Integer> rowId = new ControlId();
    private final Value<Integer> barId = new ControlId();
    private final ListItemControl<ENTITY> origin;
    private final Function<Integer, Boolean> checked;
    private final Iterable<ListItemControl<ENTITY>> actions;
    private final Iterable<ListItemControl<ENTITY>> dangerousActions;
    private final Function<ENTITY, Drawable> background;

    public StandardListItemControl(final Value<Context> context, final ListItemControl<ENTITY> origin) {
        // There are no actions and the checked test always answers false, so the bar stays gone in
        // every row; a null background selects the theme indicator.
        this(origin, position -> false, Collections.emptyList(), Collections.emptyList(), null);
    }

    public StandardListItemControl(final ListItemControl<ENTITY> origin, final Function<ENTITY, Drawable> background) {
        this(origin, position -> false, Collections.emptyList(), Collections.emptyList(), background);
    }

    public StandardListItemControl(final Value<Context> context, final ListItemControl<ENTITY> origin, final Function<Integer, Boolean> checked,
                                   final Iterable<ListItemControl<ENTITY>> actions, final Iterable<ListItemControl<ENTITY>> dangerousActions) {
        this(origin, checked, actions, dangerousActions, null);
    }

    public StandardListItemControl(final ListItemControl<ENTITY> origin, final Value<? extends AbsListView> list,
                                   final Iterable<ListItemControl<ENTITY>> actions, final Iterable<ListItemControl<ENTITY>> dangerousActions) {
        // The list value is read at every update, not here, so the list may be supplied before it
        // exists; the checked test then follows the list's own checked positions.
        this(origin, position -> list.value().isItemChecked(position), actions, dangerousActions, null);
    }

    public StandardListItemControl(final ListItemControl<ENTITY> origin, final Function<Integer, Boolean> checked,
                                   final Iterable<ListItemControl<ENTITY>> actions, final Iterable<ListItemControl<ENTITY>> dangerousActions,
                                   final Function<ENTITY, Drawable> background) {
        this.origin = origin;
        this.checked = checked;
        this.actions = actions;
        this.dangerousActions = dangerousActions;
        this.background = background;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final Context context = parent.getContext();
        final LinearLayout row = new RowLayout(context).layout();
        row.setId(rowId.value());
        // Without a background function the theme's activated indicator is used, so the row shows
        // its activated state itself; if the theme does not resolve the attribute, the row gets no
        // background.
        if (background == null) {
            final TypedValue indicator = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.activatedBackgroundIndicator, indicator, true)) {
                row.setBackgroundResource(indicator.resourceId);
            }
        }
        row.addView(origin.view(row));
        final LinearLayout bar = new LinearLayout(context);
        bar.setId(barId.value());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        for (final ListItemControl<ENTITY> action : actions) {
            bar.addView(action.view(bar));
        }
        // A zero-width space with weight 1 takes all the leftover width, which pushes the
        // dangerous actions to the right end of the bar.
        bar.addView(new Space(context), new LinearLayout.LayoutParams(0, 0, 1f));
        for (final ListItemControl<ENTITY> action : dangerousActions) {
            bar.addView(action.view(bar));
        }
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only an origin of this type supplies margins, which lets the bar line up with its
        // content; otherwise the bar spans the full row width.
        if (origin instanceof ActionBarPreparedListItemControl) {
            params.leftMargin = ((ActionBarPreparedListItemControl<ENTITY>) origin).leftMargin(context);
            params.rightMargin = ((ActionBarPreparedListItemControl<ENTITY>) origin).rightMargin(context);
        }
        row.addView(bar, params);
        return row;
    }

    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {
        origin.update(view, entity, position);
        // The drawable is set on every bind, so a recycled row never keeps the previous entity's
        // background.
        if (background != null) {
            view.findViewById(rowId.value()).setBackground(background.apply(entity));
        }
        // A fresh iterator is taken from each iterable. When both are empty, the checked test is
        // never called and the bar is gone.
        final boolean any = actions.iterator().hasNext() || dangerousActions.iterator().hasNext();
        final View bar = view.findViewById(barId.value());
        // Actions are updated only while the bar is visible, and each gets the whole row view to
        // find its own views in. GONE removes the bar from layout, so it takes no space in
        // unchecked rows.
        if (any && checked.apply(position)) {
            bar.setVisibility(View.VISIBLE);
            for (final ListItemControl<ENTITY> action : actions) {
                action.update(view, entity, position);
            }
            for (final ListItemControl<ENTITY> action : dangerousActions) {
                action.update(view, entity, position);
            }
        } else {
            bar.setVisibility(View.GONE);
        }
    }
}
