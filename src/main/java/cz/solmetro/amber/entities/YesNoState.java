package cz.solmetro.amber.entities;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;

/**
 * A yes or no answer of a nullable boolean.
 */
public enum YesNoState {
    Yes(true, R.string.yes),
    No(false, R.string.no);

    private final boolean value;
    private final int nameId;

    YesNoState(boolean value, int nameId) {
        this.value = value;
        this.nameId = nameId;
    }

    /**
     * Yes for true, No for false, null for null.
     */
    public static YesNoState toEnum(Boolean value) {
        return value == null ? null : value ? Yes : No;
    }

    public boolean getBooleanValue() {
        return value;
    }

    public String getName() {
        return getEntityName(Application.getInstance());
    }

    public String getEntityName(Context context) {
        return context.getString(nameId);
    }
}
