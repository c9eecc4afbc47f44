/*
 * Supplies a name whose lookup needs an Android Context.
 */
package cz.solmetro.amber.entities;

import android.content.Context;

public interface IContextNameProvider {
    String getName(Context context);
}
