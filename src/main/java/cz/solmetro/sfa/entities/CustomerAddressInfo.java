package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Function;

/**
 * A customer's address as one line, "street land registry/house, city", from the parts an item
 * holds; missing parts and their separators are left out.
 */
public class CustomerAddressInfo<T> implements Function<T, String>
{
	private final Function<T, String> street;
	private final Function<T, String> landRegistryNumber;
	private final Function<T, String> houseNumber;
	private final Function<T, String> city;

	public CustomerAddressInfo(Function<T, String> street, Function<T, String> landRegistryNumber, Function<T, String> houseNumber, Function<T, String> city)
	{
		this.street = street;
		this.landRegistryNumber = landRegistryNumber;
		this.houseNumber = houseNumber;
		this.city = city;
	}

	@Override
	public String apply(T item) throws Exception
	{
		String numbers = join("/", landRegistryNumber.apply(item), houseNumber.apply(item));
		return join(", ", join(" ", street.apply(item), numbers), city.apply(item));
	}

	/**
	 * The two texts joined by the separator; an empty or null one and the separator are left out.
	 */
	public static String join(String separator, String first, String second)
	{
		boolean hasFirst = first != null && !first.isEmpty();
		boolean hasSecond = second != null && !second.isEmpty();
		if (hasFirst && hasSecond) return first + separator + second;
		return hasFirst ? first : hasSecond ? second : "";
	}
}
