/*
 * Puts a per-entity icon, built by EnhancedIcon from the entity's drawable and colour, before the
 * wrapped row content and centres it vertically. It also widens the action bar's left margin by
 * the icon and the gap. view() builds a fixed-size ImageView with a ControlId id, and update()
 * sets the entity's icon on it before updating the content.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.EnhancedIcon;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.utils.ScreenUtils;

/**
 * Shows the state of the row's entity as its icon on a circle in the state colour, before the
 * row's content.
 */
final class EntityStateAsIconListItemControl<ENTITY> implements ActionBarPreparedListItemControl<ENTITY> {
    /**
     * Icon side in dp; the ImageView is square.
     */
    private static final int ICON_DP = 40;
    /**
     * Gap between the icon and the content, in dp.
     */
    private static final int GAP_DP = 16;

    private final Value<Integer> id = new ControlId();
    private final ActionBarPreparedListItemControl<ENTITY> origin;
    private final Function<ENTITY, Drawable> icon;

    EntityStateAsIconListItemControl(final ActionBarPreparedListItemControl<ENTITY> origin, final Function<ENTITY, Drawable> drawable,
                                     final Function<ENTITY, Integer> color) {
        this.origin = origin;
        // The drawable and colour functions are combined once here, so update() needs only one
        // call per entity.
        this.icon = new EnhancedIcon<>(drawable, color, 5);
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final Context context = parent.getContext();
        final LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        // Centres the icon vertically against content that is taller or shorter than 40 dp.
        view.setGravity(Gravity.CENTER_VERTICAL);
        final ImageView image = new ImageView(context);
        image.setId(id.value());
        final int size = ScreenUtils.dpToPixels(context, ICON_DP);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = ScreenUtils.dpToPixels(context, GAP_DP);
        view.addView(image, params);
        // Zero width with weight 1 gives the content all the width left after the icon and the
        // gap.
        view.addView(origin.view(view), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }

    /**
     * Looks up the ImageView by its id in the given row view, sets the icon EnhancedIcon produces
     * for this entity, then updates the content.
     */
    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {
        ((ImageView) view.findViewById(id.value())).setImageDrawable(icon.apply(entity));
        origin.update(view, entity, position);
    }

    @Override
    public int leftMargin(final Context context) throws Exception {
        // Icon plus gap is 40 + 16 = 56 dp, converted to pixels and added to the content's own
        // left margin.
        return ScreenUtils.dpToPixels(context, ICON_DP + GAP_DP) + origin.leftMargin(context);
    }

    @Override
    public int rightMargin(final Context context) throws Exception {
        return origin.rightMargin(context);
    }
}
