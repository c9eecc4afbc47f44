package cz.solmetro.sfa.ui.common;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.sfa.ui.OutfitControl;

/**
 * The detail pane's outfit under the name the detail fragments use: the same as OutfitControl.
 */
public final class DefaultDetailOutfitControl extends ControlWrap {
    public DefaultDetailOutfitControl(final Value<Context> context, final Control control) {
        super(new OutfitControl(context, control));
    }
}
