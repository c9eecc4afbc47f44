/*
 * Turns an entity into one line, "name, street number, city", by reading each part through the
 * supplied functions and joining them. The number is landRegistryNumber and houseNumber joined by
 * "/", e.g. "12" and "7" give "Main 12/7" and the whole line "Alfa, Main 12/7, Brno". Missing
 * parts drop out with their separators.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Function;

/**
 * The customer of a row as one line: name and address, e.g. "Alfa, Main 12/7, Brno". Empty
 * parts are left out.
 */
public final class CustomerDescriptionInfo<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, String> name;
    private final Function<ENTITY, String> street;
    private final Function<ENTITY, String> landRegistryNumber;
    private final Function<ENTITY, String> houseNumber;
    private final Function<ENTITY, String> city;

    public CustomerDescriptionInfo(Function<ENTITY, String> name, Function<ENTITY, String> street, Function<ENTITY, String> landRegistryNumber,
                                   Function<ENTITY, String> houseNumber, Function<ENTITY, String> city) {
        this.name = name;
        this.street = street;
        this.landRegistryNumber = landRegistryNumber;
        this.houseNumber = houseNumber;
        this.city = city;
    }

    @Override
    public String apply(ENTITY entity) throws Exception {
        return describe(name.apply(entity), street.apply(entity), landRegistryNumber.apply(entity), houseNumber.apply(entity), city.apply(entity));
    }

    static String describe(String name, String street, String landRegistryNumber, String houseNumber, String city) {
        // With landRegistryNumber null and houseNumber "7" this gives "7"; with both missing it is
        // "" and the street stands alone.
        String number = join("/", landRegistryNumber, houseNumber);
        return join(", ", name, join(" ", street, number), city);
    }

    /**
     * Parts that are null, empty or only whitespace are skipped and kept parts are trimmed, so
     * all-blank input gives "".
     */
    private static String join(String separator, String... parts) {
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.trim().isEmpty()) continue;
            // The separator goes only between kept parts, so the result never starts or ends with
            // one.
            if (result.length() > 0) result.append(separator);
            result.append(part.trim());
        }
        return result.toString();
    }
}
