/*
 * Combines features into one by passing each call to all of them in array order.
 */
package cz.solmetro.amber.ui.base.feature;

/**
 * Runs the features in order; the first that takes the back press stops the others.
 */
public final class MultiFeature implements Feature {
    private final Feature[] features;

    /**
     * With no features, every call does nothing and onBackPressed returns false.
     */
    public MultiFeature(final Feature... features) {
        this.features = features;
    }

    @Override
    public void init() throws Exception {
        for (final Feature feature : features) {
            feature.init();
        }
    }

    @Override
    public void update() throws Exception {
        for (final Feature feature : features) {
            feature.update();
        }
    }

    @Override
    public boolean onBackPressed() throws Exception {
        // The loop stops at the first feature that returns true, and the later features are not
        // asked, so the array order decides which feature handles back. An exception from any
        // feature also stops the loop in init, update and clear.
        for (final Feature feature : features) {
            if (feature.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clear() throws Exception {
        for (final Feature feature : features) {
            feature.clear();
        }
    }
}
