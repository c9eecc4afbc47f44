package cz.solmetro.amber.utils;

import android.util.Patterns;

/**
 * An empty value or an e-mail address.
 */
public class EmailAddressValidator implements IValidator<String> {
    @Override
    public boolean isValid(String value) {
        return value == null || value.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }
}
