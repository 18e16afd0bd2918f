package eu.fenvatia.parsers;

import java.util.Date;

/**
 * A basic interface for expression evaluators
 */
public interface IExpressionParser
{

	/**
	 * Creates a new array from the given values
	 * @param val one or more values
	 * @return array from values
	 */
	Object[] Array(Object... val);

	/**
	 * Returns the size of the given array
	 * @param val array
	 * @return number of elements
	 */
	int Count(Object[] val);

	/**
	 * Returns the value depending on the given condition
	 * @param condition is true/false
	 * @param trueValue may be any value
	 * @param falseValue may be any value
	 * @return the trueValue if condition is true, otherwise the falseValue
	 */
	Object IIf(boolean condition, Object trueValue, Object falseValue);

	/**
	 * Accepts one or more boolean values and returns true if only one is true, otherwise false.
	 * @param val can contain one or more values
	 * @return true if one value is true
	 */
	boolean IIfOr(boolean... val);

	/**
	 * Accepts one or more boolean values and returns true if all are true, otherwise false.
	 * @param val can contain one or more values
	 * @return true if all are true
	 */
	boolean IIfAnd(boolean... val);

	/**
	 * Compare value1 and value2 with the given operator (numeric and string)
	 * @param value1 may be any value
	 * @param operator valid are = > < >= <= <>
	 * @param value2 may be any value
	 * @return the result of the comparison
	 */
	boolean IIfOperator(Object value1, String operator, Object value2);

	/**
	 * Returns a new GUID
	 * @return a new GUID
	 */
	String CreateGuid();

	/**
	 * Returns all the distinct values as an array
	 * @param val can contain any values
	 * @return all the distinct values
	 */
	Object[] Distinct(Object[] val);

	/**
	 * Returns TRUE when the given value is contained within the given array
	 * @param val is the array to search in
	 * @param value is the value to search for
	 * @param ignoreCase hint
	 * @return TRUE if the value was found, otherwise FALSE
	 */
	boolean InArray(Object[] val, Object value, boolean ignoreCase);

	/**
	 * Increase value by step (default = 1)
	 * @param value any value to add the step on
	 * @param step op
	 * @return the result
	 */
	long Increment(long value, @Optional long step);

	/**
	 * @param val start value
	 * @param prefix any
	 * @param postfix any
	 * @param digits any
	 * @return the result
	 */
	String IncrementVersion(String val, String prefix, String postfix, int digits);

	/**
	 * Convert the string value to numeric
	 * @param value string value e.g. '100', '23,5', '98,123.45'
	 * @return the parsed numeric value
	 */
	double ParseDecimal(Object value);

	/**
	 * @return a null value
	 */
	Object NullValue();

	/**
	 * Returns the sum of all values
	 * @param val one or more values
	 * @return the sum of all values
	 */
	double Sum(Object[] val);

	/**
	 * Converts a numeric value to a hex string
	 * @param numericValue the numeric value to convert
	 * @return hex string
	 */
	String ToHex(long numericValue);

	/**
	 * Converts value to a string, using the given format
	 * @param value any value
	 * @param format the format to use e.g. DD.MM.YYYY, #.00
	 * @return the formated string
	 */
	String ToString(Object value, String format);


	/**
	 * Returns the decimal value for the given character
	 * @param val valid values are 0-255
	 * @return a number from 0 to 255
	 */
	int Asc(String val);

	/**
	 * Returns a string with a capitalized first letter
	 * @param val any string
	 * @return the modified string
	 */
	String Capitalize(String val, @Optional boolean lowerRest);

	/**
	 * Concatenates two or more string values into a new string
	 * @param val one or more string values
	 * @return the resulting string
	 */
	String Concat(String... val);

	/**
	 * Checks if part was found in val
	 * @param val the value to search in
	 * @param part the part to search for
	 * @param caseSensitive hint
	 * @return true if the part is valid within val
	 */
	boolean Contains(String val, String part, @Optional boolean caseSensitive);

	/**
	 * Returns the character that belongs to the given decimal value
	 * @param val valid values are 0-255
	 * @return the character
	 */
	String Chr(int val);

	/**
	 * Checks if value1 and value2 are the same
	 * @param value1 any string value
	 * @param value2 any string value
	 * @param ifEqual add this value to the resulting string
	 * @param ifNotEqual add this value to the resulting string
	 * @return the "ok result"
	 */
	String IIfStrCmp(String value1, String value2, String ifEqual, String ifNotEqual);

	/**
	 * Returns the testValue if it isn't empty, otherwise returns defaultValue.
	 * @param testValue value to check
	 * @param defaultValue behaves like a default value
	 * @return testValue or defaultValue
	 */
	Object IsNull(Object testValue, Object defaultValue);

	/**
	 * Returns true if val is an empty string
	 * @param val any string
	 * @return true if empty
	 */
	boolean IsEmptyString(String val);

	/**
	 * Checks if val ends with the given part
	 * @param val any string
	 * @param part the part to search for
	 * @param caseSensitive hint
	 * @return true if val ends with the given part
	 */
	boolean EndsWith(String val, String part, @Optional boolean caseSensitive);

	/**
	 * Converts the given value to its integer value, regarding another value
	 * @param clss object or definition
	 * @param values can be interpreted as a string o a number
	 * @param caseSensitive hint
	 * @return the integer value
	 */
	Object[] EnumToInt(Object[] clss, Object values, boolean caseSensitive);

	/**
	 * Checks if val1 and val2 are the same
	 * @param val1 value 1
	 * @param val2 value 2
	 * @param caseSensitive hint
	 * @return true if both are the same
	 */
	boolean IsEqual(Object val1, Object val2, boolean caseSensitive);

	/**
	 * Returns the value if it isn't empty, otherwise returns defaultValue.
	 * @param val value to check
	 * @param defaultValue behaves like a default value
	 * @return value or defaultValue
	 */
	String IsEmpty(String val, String defaultValue);

	/**
	 * Returns the left part of a string
	 * @param val any string
	 * @param length the length of returned string
	 * @return the sliced string
	 */
	String Left(String val, int length);

	/**
	 * Converts val to lower case
	 * @param val any string
	 * @return val in lower case
	 */
	String LCase(String val);

	/**
	 * Returns the length of the given string
	 * @param val any string
	 * @return the length
	 */
	int Len(String val);

	/**
	 * Create a string from the given value list (or array), divided by separator
	 * @param separator the glue
	 * @param val one or more string values
	 * @return the result string
	 */
	String Join(String separator, Object... val);

	/**
	 * Converts val to upper case
	 * @param val any string
	 * @return val in upper case
	 */
	String UCase(String val);

	/**
	 * Returns a substring from any string
	 * @param val expression
	 * @param start position to start
	 * @param length optional length
	 * @return the parsed string
	 */
	String Mid(String val, int start, @Optional int length);

	/**
	 * Fills the beginning of val with as many occurrences of fillChar as necessary so that the result has the specified overall length.
	 * @param val expression
	 * @param filler padding character
	 * @param length length of result string
	 * @return the function result
	 */
	String PadLeft(String val, String filler, int length);

	/**
	 * Fills the end of val with as many occurrences of fillChar as necessary so that the result has the specified overall length.
	 * @param val expression
	 * @param filler padding character
	 * @param length length of result string
	 * @return the function result
	 */
	String PadRight(String val, String filler, int length);

	/**
	 * Replaces any single occurence of search, with replace string in val
	 * @param val expression
	 * @param search value to search
	 * @param replace replace value
	 * @return the parsed string
	 */
	String Replace(String val, String search, String replace);

	/**
	 * Allows to find and replace low-level chars with a replacement value
	 * @param val expression to search this string
	 * @param replace replace value
	 * @return the parsed string
	 */
	String ReplaceLowLevelChars(String val, String replace);

	/**
	 * Returns the right part of a string
	 * @param val any string
	 * @param length the length of returned string
	 * @return the sliced string
	 */
	String Right(String val, int length);

	/**
	 * Escape any value for inserting them into an SQL statement
	 * @param val expression to escape
	 * @return the escaped string
	 */
	String SQLEscape(String val);

	/**
	 * Returns the 1st value of the given array where the 2nd and 3rd param exists
	 * @param val1 any element
	 * @param val2 any object
	 * @param val3 any object
	 * @param val4 any object
	 * @return the 1st value of the given array
	 */
	Object Switch(Object val1, Object[] val2, Object[] val3, Object val4);

	/**
	 * Splits the string-value val by separator
	 * @param val expression to split
	 * @param separator the separator
	 * @param index the array index
	 * @return the split values
	 */
	String[] Split(String val, String separator, int index);

	/**
	 * Checks if val starts with value
	 * @param val any value
	 * @param value any value
	 * @param caseSensitive hint
	 * @return TRUE if val starts with value
	 */
	boolean StartsWith(String val, String value, @Optional boolean caseSensitive);
  
	/**
	 * Returns the value at the given position of splittedString
	 * @param val any string
	 * @param splittedString any string
	 * @param index the position
	 * @return a substring
	 */
	String Teilstring(String val, String splittedString, int index);
  
	/**
	 * Removes all left and right SPACES
	 * @param val any string
	 * @return the trimmed string
	 */
	String Trim(String val);

	/**
	 * Calculates the fiscal year
	 * @param fiscalYearStart start date of the fiscal year
	 * @param date a valid date
	 * @return the fiscal year
	 */
	int CalcFiscalYear(Date fiscalYearStart, Date date);

	/**
	 * Creates a date from year, month and day
	 * @param year the year
	 * @param month the month
	 * @param day the day of the month
	 * @return the Date
	 */
	Date DateSerial(int year, int month, int day);

	/**
	 * Returns the day as integer for the given date
	 * @param date a Date
	 * @return the day
	 */
	int Day(Date date);

	/**
	 * Returns the month as integer for the given date
	 * @param date a date
	 * @return the month
	 */
	int Month(Date date);

	/**
	 * Parses the given val using the suggested format and an optionally defined locale
	 * @param val any string that represents a date
	 * @param format suggested format
	 * @param locale optional locale to parse the DateTime
	 * @return a DateTime object
	 */
	Date ParseDate(String val, String format, @Optional String locale);

	/**
	 * Returns the year as integer for the given date
	 * @param date a date
	 * @return the year
	 */
	int Year(Date date);

	/**
	 * Returns the hour as integer for the given date
	 * @param date a date
	 * @return the hour
	 */
	int Hour(Date date);

	/**
	 * Returns the minute as integer for the given date
	 * @param date a date
	 * @return the minute
	 */
	int Minute(Date date);

	/**
	 * Returns the current DateTime
	 * @return now
	 */
	Date Now();


	/**
	 * Returns the second as integer for the given date
	 * @param date a date
	 * @return the second
	 */
	int Second(Date date);

	/**
	 * Extracts the file name from path
	 * @param fullPath the full path of the file
	 * @return the filename
	 */
	String GetFileName(String fullPath);

	/**
	 * Extracts the filename without its extension, extracted from the given path
	 * @param fullPath the full path of the file
	 * @return the filename
	 */
	String GetFileNameWithoutExtension(String fullPath);

	/**
	 * Returns the extension of the given filename
	 * @param fullPath any filename
	 * @return the extracted extension
	 */
	String GetExtension(String fullPath);

	/**
	 * Returns the size of the file as bytes
	 * @param fullPath full path to the file
	 * @return file size as bytes
	 */
	long GetFileSize(String fullPath);

	/**
	 * Returns a date object that contains the last modified date of the file
	 * @param fullPath full path to the file
	 * @return the modified date or null
	 */
	Date GetFileLastModified(String fullPath);

	/**
	 * Returns number as a formatted string value. Long numbers have less digits wrapped at the end
	 * @param number any number
	 * @param granularity e.g. 1
	 * @param base e.g. 10
	 * @return the formatted string
	 */
	String GetNumberRange(long number, long granularity, long base);

	/**
	 * If the tryValue cannot be calculated, an expression error will occur. To prevent that and to
	 * return a default value, use the TryCatch function
	 * @param tryValue the value that should be returned if no evaluation error was thrown
	 * @param catchValue the value to be returned if the try block throws an evaluation error
	 * @return the resulting value
	 */
	public Object TryCatch(Object tryValue, Object catchValue);
}
