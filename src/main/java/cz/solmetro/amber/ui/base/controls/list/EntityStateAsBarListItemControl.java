/*
 * Puts a coloured vertical bar to the left of the wrapped row content, with the colour chosen per
 * entity, and adds the bar's width and gap to the left margin the action bar uses. view() builds
 * the bar with a ControlId id next to the content. update() finds the bar by that id, colours it,
 * then updates the content.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.utils.ScreenUtils;

/**
 * Shows the state of the row's entity as a bar in the state colour before the row's content.
 */
final class EntityStateAsBarListItemControl<ENTITY> implements ActionBarPreparedListItemControl<ENTITY> {
    /**
     * Bar width in dp.
     */
    private static final int BAR_DP = 4;
    /**
     * Space between the bar and the content, in dp.
     */
    private static final int GAP_DP = 12;

    /**
     * Id given to the bar so that update() can find it inside the row view it is passed.
     */
    private final Value<Integer> id = new ControlId();
    private final ActionBarPreparedListItemControl<ENTITY> origin;
    private final Function<ENTITY, Integer> color;

    EntityStateAsBarListItemControl(final ActionBarPreparedListItemControl<ENTITY> origin, final Function<ENTITY, Integer> color) {
        this.origin = origin;
        this.color = color;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final Context context = parent.getContext();
        final LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        final View bar = new View(context);
        bar.setId(id.value());
        // MATCH_PARENT height makes the bar span the full height of the row.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPixels(context, BAR_DP), ViewGroup.LayoutParams.MATCH_PARENT);
        params.rightMargin = ScreenUtils.dpToPixels(context, GAP_DP);
        view.addView(bar, params);
        // Zero width with weight 1 gives the content all the width left after the bar and the gap.
        view.addView(origin.view(view), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }

    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {
        // color yields a colour int, not a resource id, because the value goes straight to
        // setBackgroundColor.
        view.findViewById(id.value()).setBackgroundColor(color.apply(entity));
        origin.update(view, entity, position);
    }

    @Override
    public int leftMargin(final Context context) throws Exception {
        // Bar plus gap is 4 + 12 = 16 dp, converted once, for example 32 px where one dp is two
        // pixels, and added to the content's own left margin.
        return ScreenUtils.dpToPixels(context, BAR_DP + GAP_DP) + origin.leftMargin(context);
    }

    @Override
    public int rightMargin(final Context context) throws Exception {
        return origin.rightMargin(context);
    }
}
