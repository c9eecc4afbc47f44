package cz.solmetro.sfa.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with the given message that blocks the activity from start until finish.
 */
public final class ProgressBlockingUI {
    private final Context context;
    private final int messageId;
    private ProgressDialog dialog;

    public ProgressBlockingUI(Context context, int messageId) {
        this.context = context;
        this.messageId = messageId;
    }

    void start(Activity activity) {
        finish();
        dialog = ProgressDialog.show(activity, null, context.getString(messageId), true, false);
    }

    void finish() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
