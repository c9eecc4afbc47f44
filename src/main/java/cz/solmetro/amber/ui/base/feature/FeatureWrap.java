package cz.solmetro.amber.ui.base.feature;

/**
 * Delegates to the wrapped feature, so a subclass can name a feature built in its constructor.
 */
public class FeatureWrap implements Feature {
    private final Feature origin;

    public FeatureWrap(final Feature origin) {
        this.origin = origin;
    }

    @Override
    public void init() throws Exception {
        origin.init();
    }

    @Override
    public void update() throws Exception {
        origin.update();
    }

    @Override
    public boolean onBackPressed() throws Exception {
        return origin.onBackPressed();
    }

    @Override
    public void clear() throws Exception {
        origin.clear();
    }
}
