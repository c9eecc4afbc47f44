package cz.solmetro.amber.common;

import android.os.Bundle;

/**
 * An object that travels as a bundle (fragment arguments).
 */
public interface BundleEx {
    Bundle asBundle();
}
