package eu.fenvatia.parsers;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Converts evaluated values to the types that functions and operators take.
 */
public class ExpressionUtils
{
	/**
	 * Null becomes "", a whole Double has no fraction, and a Date takes the pattern that
	 * ExpressionDictionary reads from JSON.
	 */
	public static String convertToString(Object val)
	{
		if (val == null)
			return "";
		if (val instanceof Double && (Double)val == Math.rint((Double)val) && !((Double)val).isInfinite())
			return String.valueOf(((Double)val).longValue());
		if (val instanceof Date)
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format((Date)val);
		return val.toString();
	}
	
	/**
	 * Null is 0, a boolean 1 or 0; text must parse as a number.
	 */
	public static double convertToDouble(Object val)
	{
		if (val == null)
			return 0;
		if (val instanceof Number)
			return ((Number)val).doubleValue();
		if (val instanceof Boolean)
			return (Boolean)val ? 1 : 0;
		return Double.parseDouble(val.toString().trim());
	}
	
	/**
	 * A number is true when it isn't 0, text when it is "true" or "1".
	 */
	public static boolean convertToBoolean(Object val)
	{
		if (val instanceof Boolean)
			return (Boolean)val;
		if (val instanceof Number)
			return ((Number)val).doubleValue() != 0;
		String s = convertToString(val).trim();
		return s.equalsIgnoreCase("true") || s.equals("1");
	}
	
	/**
	 * An array stays as it is, a list (a JSON array field) becomes an array, null an empty one
	 * and any other value an array of one.
	 */
	public static Object[] convertToArray(Object val)
	{
		if (val == null)
			return new Object[0];
		if (val instanceof Object[])
			return (Object[])val;
		if (val instanceof Collection)
			return ((Collection<?>)val).toArray();
		return new Object[] { val };
	}
}
