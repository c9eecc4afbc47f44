/*
 * Shared activity base: subclasses choose a layout by overriding getLayoutResId and fetch DAOs
 * from the application singleton through getDao.
 */
package cz.solmetro.amber.ui.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.SfaEntity;

/**
 * Base of the activities; one with a layout (getLayoutResId) gets its @IView fields filled in
 * onCreate.
 */
public abstract class FragmentActivityBase extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
            // Injection searches the decor view, so it must run after setContentView has attached
            // the layout.
            new ViewInjection(this).inject(getWindow().getDecorView());
        }
    }

    protected int getLayoutResId() {
        // Zero means no layout, and onCreate then neither sets content nor injects.
        return 0;
    }

    protected <T extends SfaEntity> ISfaDao<T> getDao(final Class<T> type) {
        return Application.getInstance().getDao(type);
    }
}
