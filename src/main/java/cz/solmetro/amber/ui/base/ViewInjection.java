package cz.solmetro.amber.ui.base;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the @IView fields of an object, its superclasses included, with the views of a root view
 * found by the id named like the field (field lblName gets R.id.lblName). A field whose id or
 * view is missing is left null.
 */
public final class ViewInjection {
    private final Object target;

    public ViewInjection(final Object target) {
        this.target = target;
    }

    public void inject(final View root) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (final Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(IView.class)) {
                    final int id = root.getResources().getIdentifier(field.getName(), "id", root.getContext().getPackageName());
                    try {
                        field.setAccessible(true);
                        field.set(target, id == 0 ? null : root.findViewById(id));
                    } catch (final IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
