/*
 * Reads the caption resource on each asString call, with no caching, and adds the colon after it.
 */
package cz.solmetro.amber.common.text;

import android.content.Context;

import cz.solmetro.amber.Text;

/**
 * A caption written as a label, e.g. "Title:".
 */
public final class CaptionText implements Text {
    private final Context context;
    private final int captionResId;

    public CaptionText(Context context, int captionResId) {
        this.context = context;
        this.captionResId = captionResId;
    }

    @Override
    public String asString() {
        return context.getString(captionResId) + ":";
    }
}
