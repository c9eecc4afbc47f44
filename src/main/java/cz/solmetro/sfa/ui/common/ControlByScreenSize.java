/*
 * Sends every control call to one of two controls, chosen by the large_layout resource.
 */
package cz.solmetro.sfa.ui.common;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.sfa.R;

/**
 * The first control on a phone, the second on a large layout (R.bool.large_layout).
 */
public final class ControlByScreenSize extends ControlWrap {
    public ControlByScreenSize(Value<Context> context, Control phone, Control large) {
        super(new Control() {
            // Read again on each call rather than stored, so init, view, update and clear all go
            // to the control chosen by the current resources. Example: large_layout true sends
            // everything to large, and phone is never touched.
            private Control chosen() throws Exception {
                return context.value().getResources().getBoolean(R.bool.large_layout) ? large : phone;
            }

            @Override
            public void init() throws Exception {
                chosen().init();
            }

            @Override
            public android.view.View view() throws Exception {
                return chosen().view();
            }

            @Override
            public void update() throws Exception {
                chosen().update();
            }

            @Override
            public void clear() throws Exception {
                chosen().clear();
            }
        });
    }
}
