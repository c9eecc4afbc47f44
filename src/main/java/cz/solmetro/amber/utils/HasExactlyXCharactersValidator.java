package cz.solmetro.amber.utils;

/**
 * An empty value or one of exactly the given number of characters.
 */
public class HasExactlyXCharactersValidator implements IValidator<String> {
    private final int count;

    public HasExactlyXCharactersValidator(int count) {
        this.count = count;
    }

    @Override
    public boolean isValid(String value) {
        return value == null || value.isEmpty() || value.length() == count;
    }
}
