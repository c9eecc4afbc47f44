/*
 * Describes one user action by its title, its icon, three boolean flags and the procedure to run,
 * and copies them onto a caller's Arrangement on request. Every source is a Value read inside
 * arrange, so each call reflects the current results rather than values fixed at construction. The
 * resource-id constructor turns the ids into a ResourceText and a lazily loaded icon, then
 * delegates to the main constructor.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;

import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class StandardUserAction
        implements UserAction {

    private final Text title;
    private final Value<Drawable> icon;
    private final Value<Boolean> visible;
    private final Value<Boolean> enabled;
    private final Value<Boolean> displayed;
    private final Procedure<Void> action;

    public StandardUserAction(
            Value<Context> context,
            int titleResId,
            int drawableResId,
            Value<Boolean> visibleValue,
            Value<Boolean> enabledValue,
            Value<Boolean> displayedValue,
            Procedure<Void> action
    ) {
        this(
                new ResourceText(
                        context,
                        titleResId
                ),
                () -> {
                    // The drawable is looked up only when arrange reads the icon. requireNonNull
                    // turns a missing resource into a NullPointerException at that point instead
                    // of passing null on.
                    Drawable drawable = ContextCompat.getDrawable(
                            context.value(),
                            drawableResId
                    );
                    return Objects.requireNonNull(drawable);
                },
                visibleValue,
                enabledValue,
                displayedValue,
                action
        );
    }

    public StandardUserAction(
            Text title,
            Value<Drawable> iconValue,
            Value<Boolean> visibleValue,
            Value<Boolean> enabledValue,
            Value<Boolean> displayedValue,
            Procedure<Void> action
    ) {
        this.title = title;
        this.icon = iconValue;
        this.visible = visibleValue;
        this.enabled = enabledValue;
        this.displayed = displayedValue;
        this.action = action;
    }

    @Override
    public <T> UserAction.Arrangement<T> arrange(UserAction.Arrangement<T> origin)
            throws Exception {
        // Values are read in the order title, icon, visible, enabled, displayed. If one throws,
        // the rest are not read and the exception leaves arrange. The action is passed on here,
        // not executed.
        return origin.withTitle(title.asString())
                .withIcon(
                        icon.value()
                )
                .withVisible(
                        visible.value()
                )
                .withEnabled(
                        enabled.value()
                )
                .withDisplayed(
                        displayed.value()
                )
                .withAction(
                        action
                );
    }

}
