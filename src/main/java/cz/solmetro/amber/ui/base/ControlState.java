package cz.solmetro.amber.ui.base;

import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;

/**
 * How a control is shown: enabled, disabled (shown, not usable) or gone.
 */
public abstract class ControlState {
    private final int visibility;
    private final boolean enabled;

    private ControlState(final int visibility, final boolean enabled) {
        this.visibility = visibility;
        this.enabled = enabled;
    }

    /**
     * Sets the visibility of the view, and enables or disables it with all its children.
     */
    public void apply(final View view) {
        view.setVisibility(visibility);
        enable(view);
    }

    private void enable(final View view) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                enable(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static final class Enabled extends ControlState {
        public Enabled() {
            super(View.VISIBLE, true);
        }
    }

    public static final class Disabled extends ControlState {
        public Disabled() {
            super(View.VISIBLE, false);
        }
    }

    public static final class Gone extends ControlState {
        public Gone() {
            super(View.GONE, false);
        }
    }

    /**
     * Enabled for the entities that pass the test, hidden for the others.
     */
    public static final class EnabledHidden<ENTITY> implements Function<ENTITY, ControlState> {
        private final Function<ENTITY, Boolean> enabled;

        public EnabledHidden(final Function<ENTITY, Boolean> enabled) {
            this.enabled = enabled;
        }

        @Override
        public ControlState apply(final ENTITY entity) throws Exception {
            return enabled.apply(entity) ? new Enabled() : new Gone();
        }
    }

    /**
     * Enabled while the value is true, hidden otherwise.
     */
    public static final class EnabledHidden2 implements Value<ControlState> {
        private final Value<Boolean> enabled;

        public EnabledHidden2(final Value<Boolean> enabled) {
            this.enabled = enabled;
        }

        @Override
        public ControlState value() throws Exception {
            return enabled.value() ? new Enabled() : new Gone();
        }
    }

    /**
     * Enabled while the value is true, disabled otherwise.
     */
    public static final class EnabledDisabled2 implements Value<ControlState> {
        private final Value<Boolean> enabled;

        public EnabledDisabled2(final Value<Boolean> enabled) {
            this.enabled = enabled;
        }

        @Override
        public ControlState value() throws Exception {
            return enabled.value() ? new Enabled() : new Disabled();
        }
    }
}
