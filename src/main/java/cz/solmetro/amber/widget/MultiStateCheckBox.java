package cz.solmetro.amber.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A check box of three states: 0 not set, 1 checked, 2 not checked. A tap moves to the next state
 * (2 goes back to 0) and tells the listener; setting the state in code does not.
 */
public class MultiStateCheckBox extends AppCompatImageView {
    private static final int[] IMAGES = {
        android.R.drawable.checkbox_off_background, android.R.drawable.checkbox_on_background, android.R.drawable.ic_delete};

    private int state;
    private OnStateChangeListener listener;

    public MultiStateCheckBox(final Context context) {
        this(context, null);
    }

    public MultiStateCheckBox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setImageResource(IMAGES[0]);
        setOnClickListener(v -> {
            setState((state + 1) % IMAGES.length);
            if (listener != null) {
                listener.onStateChanged(this, state);
            }
        });
    }

    public void setOnStateChangeListener(final OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setState(final int state) {
        this.state = state;
        setImageResource(IMAGES[state]);
    }

    /**
     * Sets the state; with refresh the image is drawn again even when the state is the same.
     */
    public void setState(final int state, final boolean refresh) {
        if (refresh || state != this.state) {
            setState(state);
        }
    }

    public interface OnStateChangeListener {
        void onStateChanged(MultiStateCheckBox sender, int state);
    }
}
