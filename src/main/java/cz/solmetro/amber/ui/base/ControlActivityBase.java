package cz.solmetro.amber.ui.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.feature.Feature;

/**
 * An activity made of a feature: the feature builds the view in onCreate and may take the back
 * press. It has a suitcase kept in the saved state and a bag kept across configuration changes.
 */
public abstract class ControlActivityBase extends AppCompatActivity {
    private final SavedSuitcase suitcase = new SavedSuitcase();
    private Feature feature;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        suitcase.restore(savedInstanceState);
        RetainedBag.attach(getSupportFragmentManager());
        try {
            feature = feature();
            feature.init();
            feature.update();
        } catch (final Exception e) {
            LogMessage.logException(e);
            feature = null;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (feature != null && feature.onBackPressed()) {
                return;
            }
        } catch (final Exception e) {
            LogMessage.logException(e);
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        suitcase.save(outState);
    }

    @Override
    protected void onDestroy() {
        // before super, while the retained bag that the feature's contents live in still exists
        if (feature != null && !isChangingConfigurations()) {
            try {
                feature.clear();
            } catch (final Exception e) {
                LogMessage.logException(e);
            }
        }
        super.onDestroy();
    }

    protected abstract Feature feature() throws Exception;

    public final Suitcase suitcase() {
        return suitcase;
    }

    public final Bag bag() {
        return RetainedBag.of(getSupportFragmentManager());
    }
}
