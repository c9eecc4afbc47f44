package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.solmetro.amber.R;

/**
 * The frame of a loading control: its view, a progress wheel while loading, an error text when
 * the load failed.
 */
final class ProgressView {
    private final FrameLayout frame;
    private final View content;
    private final ProgressBar progress;
    private final TextView error;

    ProgressView(final Context context, final View content) {
        this.content = content;
        frame = new FrameLayout(context);
        frame.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        frame.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        error = new TextView(context);
        error.setText(R.string.unknown_error);
        frame.addView(error, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    View view() {
        return frame;
    }

    /**
     * Shows the part for the state; returns whether the content is to be shown (and updated).
     */
    boolean show(final BackgroundLoad.State state) {
        content.setVisibility(state == BackgroundLoad.State.LOADED ? View.VISIBLE : View.GONE);
        progress.setVisibility(state == BackgroundLoad.State.LOADING || state == BackgroundLoad.State.NONE ? View.VISIBLE : View.GONE);
        error.setVisibility(state == BackgroundLoad.State.FAILED ? View.VISIBLE : View.GONE);
        return state == BackgroundLoad.State.LOADED;
    }
}
