package cz.solmetro.amber.properties;

import cz.solmetro.amber.utils.IValidator;

/**
 * A text property; the edit field's maximal length, input type (android.text.InputType) and
 * validator, where given, go with it.
 */
public class StringProperty extends EntityProperty<Object, String> {
    private final int maxLength;
    private final int inputType;
    private final IValidator<String> validator;

    public StringProperty(int captionResId) {
        this(captionResId, 0);
    }

    public StringProperty(int captionResId, int maxLength) {
        this(captionResId, maxLength, 0);
    }

    public StringProperty(int captionResId, int maxLength, int inputType) {
        this(captionResId, maxLength, inputType, null);
    }

    public StringProperty(int captionResId, int maxLength, int inputType, IValidator<String> validator) {
        super(captionResId);
        this.maxLength = maxLength;
        this.inputType = inputType;
        this.validator = validator;
    }
}
