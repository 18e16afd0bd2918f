/*
 * Tests ExpressionParser by evaluating expression strings against one ExpressionDictionary built
 * from JSON, and checks results, result types and error messages. Every case goes through eval,
 * which builds a new parser for each call but reuses the test instance's dictionary. State set on
 * that dictionary, such as recorded missing items or the current date, therefore stays visible to
 * later calls in the same test. The files test changes a global current directory and restores it
 * in a finally block.
 */
package eu.fenvatia.parsers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ExpressionParserTest
{
	/**
	 * Sample data for the tests: Sum over Items gives 1 + 2 + 3.5 = 6.5, and Amount 150 is what
	 * the greater-than-100 test compares.
	 */
	private final ExpressionDictionary m_dic = ExpressionDictionary.fromJson("{\"Name\": \"World\", \"Amount\": 150, \"Items\": [1, 2, 3.5], \"Flag\": true}");
	
	private Object eval(String expr) throws Exception
	{
		return new ExpressionParser().evaluate(expr, m_dic);
	}
	
	private void assertFails(String expr, String message)
	{
		// Any Exception subtype passes, and the message is matched only as a substring; on a
		// mismatch the actual message is printed.
		Exception ex = assertThrows(Exception.class, () -> eval(expr));
		assertTrue(ex.getMessage().contains(message), ex.getMessage());
	}
	
	@Test
	public void evaluatesLiteralsOperatorsFieldsAndCalls() throws Exception
	{
		// The field is written as [name] but the key is Name, so this expects field lookup to
		// ignore case.
		assertEquals("Hello World", eval("\"Hello \" + [name]"));
		assertEquals("it's 1.5", eval("'it' + \"'s \" + 1.5"));
		// Arithmetic results are compared as Double, so 10 / 4 must give 2.5 rather than integer
		// division.
		assertEquals(9.0, eval("(1 + 2) * 3"));
		assertEquals(7.0, eval("1 + 2 * 3"));
		assertEquals(2.5, eval("10 / 4"));
		assertEquals(-3.0, eval("-5 + 2"));
		assertEquals(-6.0, eval("2 * -3"));
		assertEquals("A, B", eval("ucase(Concat(Left(\"ab\", 1), \", \", mid(\"ab\", 2, (1))))"));
		// An unknown field evaluates to null instead of throwing, and the next line checks that
		// the dictionary recorded its name.
		assertNull(eval("[Nope]"));
		assertEquals("[Nope]", m_dic.getMissingItems().toString());
	}
	
	@Test
	public void reportsWhatIsWrong()
	{
		assertFails("Nope(1)", "Unknown function: Nope");
		assertFails("(1 + 2", "Unbalanced parenthesis (");
		assertFails("Len(\"a\"))", "Unbalanced parenthesis )");
		assertFails("\"abc", "Unbalanced quote");
		assertFails("[Name + 1", "Unbalanced [");
		assertFails("Len(\"abc)", "Unbalanced quote");
		assertFails("1 + * 2", "Missing operand or operator");
		assertFails("Left(\"abc\")", "takes 2 arguments, not 1");
		assertFails("Len(\"a\", \"b\")", "takes 1 arguments, not 2");
		assertFails("$rate", "Unknown variable");
	}
	
	@Test
	public void arraysAndLogic() throws Exception
	{
		assertEquals("big", eval("IIf(IIfOperator([Amount], \">\", 100), \"big\", \"small\")"));
		assertEquals(true, eval("IIfOperator(\"b\", \">=\", \"abc\")"));
		assertEquals(2, eval("Count(Distinct(Array(1, 2, 2)))"));
		assertEquals(6.5, eval("Sum([Items])"));
		// The third argument turns on case-insensitive matching, so "a" matches "A"; with 0 it
		// does not.
		assertEquals(true, eval("InArray(Array(\"A\", 2), \"a\", [Flag])"));
		assertEquals(false, eval("InArray(Array(\"A\", 2), \"a\", 0)"));
		assertEquals(2.0, eval("Switch(\"b\", Array(\"a\", \"b\"), Array(1, 2), 0)"));
		assertEquals("[2, 1, -1]", java.util.Arrays.toString((Object[])eval("EnumToInt(Array(\"a\", \"b\", \"c\"), Array(\"C\", 1, \"x\"), 0)")));
		assertEquals("truefalse", eval("Concat(IsEqual(IIfOr(0, 1), IIfAnd(1, [Flag]), 1), IIfAnd(1, 0))"));
		assertEquals("x", eval("IsNull(NullValue(), \"x\")"));
	}
	
	@Test
	public void numbers() throws Exception
	{
		// Increment returns Long, unlike the Double results of the arithmetic operators.
		assertEquals(6L, eval("Increment(5)"));
		assertEquals(9L, eval("Increment(5, 4)"));
		// The number after the prefix "V" is 9; adding 1 gives 10, which is padded to 3 digits as
		// "010".
		assertEquals("V010", eval("IncrementVersion(\"V009\", \"V\", \"\", 3)"));
		assertEquals(98123.45, eval("ParseDecimal(\"98,123.45\")"));
		assertEquals("ff", eval("ToHex(255)"));
		assertEquals("3.14", eval("ToString(3.14159, \"#.00\")"));
		// 12345 in blocks of 10 falls in the block that starts at 12340, giving the range
		// 12340-12349.
		assertEquals("12340-12349", eval("GetNumberRange(12345, 1, 10)"));
		assertEquals(36, ((String)eval("CreateGuid()")).length());
	}
	
	@Test
	public void text() throws Exception
	{
		assertEquals("bcd", eval("Mid(\"abcdef\", 2, 3)"));
		assertEquals("cdef", eval("Mid(\"abcdef\", 3)"));
		assertEquals("007|7..", eval("PadLeft(\"7\", \"0\", 3) + \"|\" + PadRight(7, \".\", 3)"));
		assertEquals("O''Brien", eval("SQLEscape(\"O'Brien\")"));
		assertEquals("B", eval("Chr(Asc(\"A\") + 1)"));
		assertEquals("Hello|HEllo", eval("Capitalize(\"hEllo\", 1) + \"|\" + Capitalize(\"hEllo\")"));
		assertEquals(true, eval("Contains(\"Hello\", \"ELL\")"));
		assertEquals(false, eval("StartsWith(\"Hello\", \"he\", 1)"));
		assertEquals("1-2-x", eval("Join(\"-\", Array(1, 2), \"x\")"));
		// The index is zero-based: index 1 of a;b;c is "b".
		assertEquals("b", eval("Teilstring(\"a;b;c\", \";\", 1)"));
		assertEquals(2, eval("Count(Split(\"a;b;c\", \";\", 1))"));
		assertEquals("a_b", eval("ReplaceLowLevelChars(Concat(\"a\", Chr(9), \"b\"), \"_\")"));
		assertEquals("def", eval("IsEmpty(Trim(\"  \"), \"def\")"));
		assertEquals("ne", eval("IIfStrCmp(\"a\", \"A\", \"eq\", \"ne\")"));
		assertEquals("ycc", eval("Replace(LCase(\"XC\"), \"x\", \"y\") + Right(\"abc\", Len(\"a\"))"));
	}
	
	@Test
	public void dates() throws Exception
	{
		assertEquals(2024, eval("Year(DateSerial(2024, 5, 6))"));
		assertEquals("06.05.2024", eval("ToString(DateSerial(2024, 5, 6), \"DD.MM.YYYY\")"));
		assertEquals(3, eval("Month(ParseDate(\"6 March 2024\", \"d MMMM YYYY\", \"en-GB\"))"));
		// The date 2024-03-31 is before the fiscal start of 2024-04-01, so it falls in fiscal year
		// 2023; the next line shows the start date itself counts as 2024.
		assertEquals(2023, eval("CalcFiscalYear(DateSerial(2024, 4, 1), DateSerial(2024, 3, 31))"));
		assertEquals(2024, eval("CalcFiscalYear(DateSerial(2024, 4, 1), DateSerial(2024, 4, 1))"));
		Date date = (Date)eval("ParseDate(\"06.05.2024 07:08:09\", \"DD.MM.YYYY HH:mm:ss\")");
		// Pinning the current date makes both {currentdate} and Now() return this value, so the
		// date-part checks below are deterministic.
		m_dic.setCurrentDate(date);
		assertEquals(date, eval("{currentdate}"));
		assertEquals("6.5.2024 7:8:9", eval("Concat(Day(Now()), \".\", Month(Now()), \".\", Year(Now()), \" \", Hour(Now()), \":\", Minute(Now()), \":\", Second(Now()))"));
	}
	
	@Test
	public void files(@TempDir File dir) throws Exception
	{
		Files.writeString(new File(dir, "a.txt").toPath(), "12345");
		assertEquals("txt|a|a.txt", eval("GetExtension(\"x/a.txt\") + \"|\" + GetFileNameWithoutExtension(\"x/a.txt\") + \"|\" + GetFileName(\"x/a.txt\")"));
		// GetFileSize and GetFileLastModified resolve relative names against this directory.
		ExpressionParserGlobals.setCurrentDirectory(dir);
		try
		{
			assertEquals(5L, eval("GetFileSize(\"a.txt\")"));
			assertNotNull(eval("GetFileLastModified(\"a.txt\")"));
			// A file that does not exist gives null rather than an exception.
			assertNull(eval("GetFileLastModified(\"b.txt\")"));
		}
		finally
		{
			ExpressionParserGlobals.setCurrentDirectory(null);
		}
	}
	
	@Test
	public void tryCatchCatchesOnlyItsFirstArgument() throws Exception
	{
		assertEquals("fallback", eval("TryCatch(Nope(1), \"fallback\")"));
		assertEquals(2.0, eval("TryCatch(1 + 1, \"fallback\")"));
		// Only errors from the first argument are caught; an error in the fallback still
		// propagates.
		assertFails("TryCatch(1, Nope(1))", "Unknown function: Nope");
		assertFails("Len(Nope(1))", "Unknown function: Nope");
	}
}
