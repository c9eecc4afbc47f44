/*
 * Wraps an origin row control so that a photo thumbnail sits left of the origin's views in a
 * horizontal LinearLayout. Updates go to both controls. The left margin given to the action bar
 * adds the thumbnail's width and the gap to the origin's own margin.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.BlobPreviewListItemControl;
import cz.solmetro.amber.utils.ScreenUtils;

import java.util.UUID;

/**
 * A row with the photo of the SKU (the blob the entity names) before the texts of the origin.
 * The action bar starts where the texts start.
 */
public final class SkuPreviewListItemControl<ENTITY> implements ActionBarPreparedListItemControl<ENTITY> {
    /**
     * Thumbnail edge in dp, passed to BlobPreviewListItemControl.
     */
    private static final int SIZE = 56;
    /**
     * Gap in dp between the thumbnail and the origin's views.
     */
    private static final int GAP = 16;
    private final Value<Context> context;
    private final ActionBarPreparedListItemControl<ENTITY> origin;
    private final ListItemControl<ENTITY> preview;

    public SkuPreviewListItemControl(final Value<Context> context, final ActionBarPreparedListItemControl<ENTITY> origin,
                                     final Function<ENTITY, UUID> photoId) {
        this.context = context;
        this.origin = origin;
        this.preview = new BlobPreviewListItemControl<>(photoId, SIZE);
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final LinearLayout row = new LinearLayout(context.value());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(preview.view(row));
        // Zero width with weight 1 lets the origin's views take all the width left after the
        // thumbnail.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.leftMargin = ScreenUtils.dpToPixels(context.value(), GAP);
        row.addView(origin.view(row), params);
        return row;
    }

    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {
        // Both controls get the same row view, so each must find its own child views inside it.
        preview.update(view, entity, position);
        origin.update(view, entity, position);
    }

    @Override
    public int leftMargin(final Context context) throws Exception {
        // 56 + 16 = 72 dp, converted to pixels, plus the origin's own left margin, so the action
        // bar starts where the texts start.
        return ScreenUtils.dpToPixels(context, SIZE + GAP) + origin.leftMargin(context);
    }

    @Override
    public int rightMargin(final Context context) throws Exception {
        return origin.rightMargin(context);
    }
}
