package cz.solmetro.amber.common;

import android.content.Intent;

/**
 * An object that travels as an intent (the start of an activity).
 */
public interface IntentEx {
    Intent asIntent();
}
