package cz.solmetro.amber.properties;

public class StringProperty extends EntityProperty<Object, String> {
    public StringProperty(int captionResId) {
        super(captionResId);
    }
}
