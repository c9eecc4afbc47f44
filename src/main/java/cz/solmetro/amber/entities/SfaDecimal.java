/*
 * Wraps a BigDecimal and rounds values HALF_UP to four decimal places by default. Every
 * constructor that takes a number and no explicit scale normalises it to that scale, and the
 * arithmetic methods build their results through the BigDecimal constructor, so results are
 * rescaled as well. Equality and ordering use BigDecimal.compareTo, so 2.0 and 2.0000 count as the
 * same value. ZERO and ONE are shared instances that other methods use as comparison targets.
 */
package cz.solmetro.amber.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class SfaDecimal implements Serializable, Comparable<SfaDecimal> 
{

	private static final long serialVersionUID = -1775594282156097477L;
	
	private static RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_UP;
	
	private static int DEFAULT_SCALE = 4;
	
	public static SfaDecimal ZERO = new SfaDecimal(0).setScale(DEFAULT_SCALE);
	
	public static SfaDecimal ONE = new SfaDecimal(1).setScale(DEFAULT_SCALE);
	
	public static int DEFAULT_SCALE_FOR_LOCATION = 6;
	
	
	private BigDecimal _value;
	
	/**
	 * Unlike the other constructors, this one applies no scale, so the value is 0 with scale 0.
	 */
	public SfaDecimal() {
		_value = new BigDecimal(0);
	}
	
	public SfaDecimal(BigDecimal v) {
		this(v, DEFAULT_SCALE); 
	}
	
	/**
	 * A null scale keeps the BigDecimal exactly as given; otherwise it is rounded HALF_UP, e.g.
	 * 2.34565 with scale 4 becomes 2.3457.
	 */
	public SfaDecimal(BigDecimal v, Integer scale) {
		_value = v;
		if (scale != null)
			_value = v.setScale(scale, DEFAULT_ROUNDING_MODE);
	}
	
	public SfaDecimal(int v) {
		this(v, DEFAULT_SCALE); 
	}
	
	public SfaDecimal(int v, Integer scale) {
		_value = new BigDecimal(v);
		if (scale != null)
			_value = _value.setScale(scale, DEFAULT_ROUNDING_MODE);
	}
	
	public SfaDecimal(long v) {
		this(v, DEFAULT_SCALE); 
	}
	
	public SfaDecimal(long v, Integer scale) {
		_value = new BigDecimal(v);
		if (scale != null)
			_value = _value.setScale(scale, DEFAULT_ROUNDING_MODE);
	}
	
	public SfaDecimal(String v) {
		this(v, DEFAULT_SCALE); 
	}
	
	public SfaDecimal(String v, Integer scale) {
		// Normalises user-formatted text before parsing: "1 234,5" becomes "1234.5", which is then
		// stored as 1234.5000. Any other character that BigDecimal cannot parse makes it throw
		// NumberFormatException.
		String value = v.replace(",", ".").replace(" ", "").replace("\u00A0","");
		_value = new BigDecimal(value);
		if (scale != null)
			_value = _value.setScale(scale, DEFAULT_ROUNDING_MODE);
	}
	
	public SfaDecimal(double v) {
		this(v, DEFAULT_SCALE); 
	}
	
	public SfaDecimal(double v, Integer scale) {
		// BigDecimal.valueOf goes through Double.toString, so 0.1 is stored as 0.1 and not as its
		// full binary expansion.
		_value = BigDecimal.valueOf(v);
		if (scale != null)
			_value = _value.setScale(scale, DEFAULT_ROUNDING_MODE);
	}
	
	@Override
	public int compareTo(SfaDecimal another) {
		// A null argument returns -1, so in a sort a non-null value comes before null.
		if (another == null) return -1;
		return this._value.compareTo(another._value);
	}
	
	public boolean notEquals(SfaDecimal another) {
		return !equals(another);
	}
	
	public boolean notEquals(BigDecimal another) {
		return !equals(another);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o == this) return true;
		
		if (o instanceof SfaDecimal) {
			SfaDecimal another = (SfaDecimal)o;
			return (this._value.compareTo(another.bigDecimalValue()) == 0);
		}
		else if (o instanceof Integer) {	
			Integer another = (Integer)o;
			return another.equals(this._value.intValue());
		}
		else if (o instanceof BigDecimal) {
			BigDecimal another = (BigDecimal) o;
			return (this._value.compareTo(another) == 0);
		}
		
		return false;		
	}
	
	@Override
	public int hashCode() {
		// Zero maps straight to 0, and other values are hashed after trailing zeros are stripped,
		// so values that equals treats as equal (2.0 and 2.0000) get the same hash.
		return this._value.signum() == 0 ? 0 : this._value.stripTrailingZeros().hashCode();
	}
	
	public boolean lessOrEqualThan(SfaDecimal another) {
		return this._value.compareTo(another._value) <= 0;
	}
	
	public boolean lessOrEqualThan(int another) {
		return this._value.compareTo(new BigDecimal(another)) <= 0;
	}
	
	public boolean moreOrEqualThan(SfaDecimal another) {
		return this._value.compareTo(another._value) >= 0;
	}
	
	public boolean moreOrEqualThan(int another) {
		return this._value.compareTo(new BigDecimal(another)) >= 0;
	}
	
	public boolean lessThan(SfaDecimal another) {
		return this._value.compareTo(another._value) < 0;
	}
	
	public boolean lessThan(int another) {
		return this._value.compareTo(new BigDecimal(another)) < 0;
	}
	
	public boolean moreThan(SfaDecimal another) {
		return this._value.compareTo(another._value) > 0;
	}
	
	public boolean moreThan(int another) {
		return this._value.compareTo(new BigDecimal(another)) > 0;
	}
	
	@Override
	public String toString() {
		return _value.toPlainString();
	}

	/**
	 * Each arithmetic result is rounded HALF_UP to four places, e.g. multiplying 1.2345 by 1.2345
	 * gives 1.52399025, which is stored as 1.5240.
	 */
	public SfaDecimal add(SfaDecimal a) {
		return new SfaDecimal(_value.add(a._value));
	}
	
	public SfaDecimal add(int a) {
		return new SfaDecimal(_value.add(new BigDecimal(a)));
	}
	
	public SfaDecimal subtract(SfaDecimal s) {
		return new SfaDecimal(_value.subtract(s._value));
	}
	
	public SfaDecimal subtract(int a) {
		return new SfaDecimal(_value.subtract(new BigDecimal(a)));
	}
	
	public SfaDecimal multiply(SfaDecimal a) {
		return new SfaDecimal(_value.multiply(a._value));
	}
	
	public SfaDecimal multiply(int a) {
		return new SfaDecimal(_value.multiply(new BigDecimal(a)));
	}
	
	public SfaDecimal divide(SfaDecimal d) {
		// BigDecimal.divide with a rounding mode keeps the scale of this value, and a zero divisor
		// throws ArithmeticException. For example, 1.0000 divided by 3 gives 0.3333.
		return new SfaDecimal(_value.divide(d._value, DEFAULT_ROUNDING_MODE));
	}
	
	public SfaDecimal divide(int d) {
		return new SfaDecimal(_value.divide(new BigDecimal(d), DEFAULT_ROUNDING_MODE));
	}
	
	public SfaDecimal divideSafe(SfaDecimal d) {
		// equals uses compareTo, so a divisor of 0, 0.00 or 0.0000 returns ZERO and never reaches
		// the division.
		if(d.equals(ZERO)){
			return ZERO;
		} else {
			return new SfaDecimal(_value.divide(d._value, DEFAULT_ROUNDING_MODE));
		}
	}
	
	public SfaDecimal divideSafe(int d) {
		if(d == 0){
			return ZERO;
		} else {
			return new SfaDecimal(_value.divide(new BigDecimal(d), DEFAULT_ROUNDING_MODE));
		}			
	}
	
	public SfaDecimal negate() {
		return new SfaDecimal(_value.negate());
	}
	
	/**
	 * BigDecimal.intValue truncates toward zero, so -2.7 gives -2.
	 */
	public int intValue() {
		return _value.intValue();
	}
	
	public double doubleValue() {
		return _value.doubleValue();
	}
	
	public BigDecimal bigDecimalValue() {
		return _value;
	}
	
	public SfaDecimal remainder(SfaDecimal a) {
		return new SfaDecimal(_value.remainder(a.bigDecimalValue()));
	}
	
	public SfaDecimal remainder(int a) {
		return new SfaDecimal(_value.remainder(new BigDecimal(a)));
	}
	
	public boolean isInteger() {
		// compareTo ignores the scale, equals would not
		return (_value.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0);
	}
	
	public SfaDecimal setScale(int newScale) {
		return setScale(newScale, DEFAULT_ROUNDING_MODE);
	}
	
	public SfaDecimal setScale(int newScale, RoundingMode roundingMode) {
		return new SfaDecimal(_value.setScale(newScale, roundingMode));
	}
	
	public int getScale() {
		return _value.scale();
	}
	
	public boolean isZero(){
		// Goes through equals, so a zero of any scale counts as zero.
		return this.equals(ZERO);
	}
	
	public boolean isNotZero(){
		return this.notEquals(ZERO);
	}
	
	/**
	 * Null entries are skipped, and the result is null when the array is null or holds only nulls.
	 * On ties the first maximum is kept, so (null, 2, 5, 5.00) returns the first 5.
	 */
	public static SfaDecimal max(SfaDecimal... values) {
		SfaDecimal result = null;
		
		if (values == null) return null;
		
		for (SfaDecimal value : values) {
			
			if (value == null) {
				continue;
			}
			else {
				if (result == null) {
					result = value;
				}
				else {
					if (value.moreThan(result)) {
						result = value;
					}
				}
			}
		}
		
		return result;
	}
}
