package cz.solmetro.amber.properties;

public class BooleanProperty extends EntityProperty<Object, Boolean> {
    public BooleanProperty(int captionResId) {
        super(captionResId);
    }
}
