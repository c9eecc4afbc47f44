package cz.solmetro.amber.ui.base.controls.common;

import android.graphics.drawable.Drawable;

import cz.solmetro.amber.Procedure;

/**
 * An action the user can run: it arranges its title, icon, flags and procedure into whatever
 * presents it (a menu item, a button).
 */
public interface UserAction {
    <T> Arrangement<T> arrange(Arrangement<T> origin) throws Exception;

    interface Arrangement<T> {
        Arrangement<T> withTitle(String title);

        Arrangement<T> withIcon(Drawable icon);

        Arrangement<T> withVisible(boolean visible);

        Arrangement<T> withEnabled(boolean enabled);

        Arrangement<T> withDisplayed(boolean displayed);

        Arrangement<T> withAction(Procedure<Void> action);
    }
}
