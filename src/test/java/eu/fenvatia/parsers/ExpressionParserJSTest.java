/*
 * Tests ExpressionParserJS with script code and a subclass of ECMExpressionParser whose lookups
 * echo their arguments, so the results show what reached them. The tests also check the function
 * list that getFunctions builds.
 */
package eu.fenvatia.parsers;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class ExpressionParserJSTest
{
	/**
	 * A caller's lookups, which report the arguments they get.
	 */
	private static class CallerParser extends ECMExpressionParser
	{
		/**
		 * The length of the joined arguments. The two-argument call expects "anna|clerk|", so the
		 * left-out activityName arrives as an empty string.
		 */
		protected int countWorkflows(String login, String roleName, String activityName)
		{
			return (login + "|" + roleName + "|" + activityName).length();
		}
		
		/**
		 * Each argument as text, so the Join test shows Array(1) arriving as the double 1.0.
		 */
		protected String[] findByIndex(Object[] serializedBOS, Object[] indexValues, String indexName)
		{
			return new String[] { Arrays.toString(serializedBOS), Arrays.toString(indexValues), indexName };
		}
		
		protected String findFirst(Object[] serializedBOS, Object[] indexValues, String indexName)
		{
			return Arrays.toString(serializedBOS) + Arrays.toString(indexValues) + indexName;
		}
		
		/**
		 * The results differ by increment, so the test can show that the true [Flag] reached here
		 * as a boolean: "n" gives 2.
		 */
		protected int getCounterValue(String counterName, boolean increment)
		{
			return increment ? counterName.length() + 1 : counterName.length();
		}
	}
	
	/**
	 * JSON numbers are read as doubles, so net([Gross], [Tax]) gives 100.0.
	 */
	private final ExpressionDictionary m_dic = ExpressionDictionary.fromJson("{\"Gross\": 119, \"Tax\": 19, \"Flag\": true}");
	
	@Test
	public void callsScriptFunctionsAndVariables() throws Exception
	{
		ExpressionParserJS parser = new ExpressionParserJS();
		parser.addScriptCode("function net(a, b) { return a - b; }\nvar rate = 0.5;");
		parser.addScriptCode("function greet(x) { return 'hi ' + x; }");
		assertEquals(100.0, parser.evaluate("net([Gross], [Tax])", m_dic));
		assertEquals("HI X!", parser.evaluate("UCase(greet(\"x\")) + \"!\"", m_dic));
		// ToString(100.0, "0") gives "100", which * converts back to a number, so 0.5 times 100
		// gives 50.0.
		assertEquals(50.0, parser.evaluate("$rate * ToString(net([Gross], [Tax]), \"0\")", m_dic));
		// rate is a script variable, not a function, so calling it fails.
		Exception ex = assertThrows(Exception.class, () -> parser.evaluate("rate(1)", m_dic));
		assertEquals("Unknown function: rate", ex.getMessage());
	}
	
	@Test
	public void reachesTheCallersLookups() throws Exception
	{
		CallerParser parser = new CallerParser();
		parser.addScriptCode("function twice(a) { return a * 2; }");
		assertEquals("anna|clerk|".length(), parser.evaluate("countworkflows(\"anna\", \"clerk\")", m_dic));
		assertEquals("[type][invoice]id", parser.evaluate("FindFirst(Array(\"type\"), Array(\"invoice\"), \"id\")", m_dic));
		assertEquals("[type, no][1.0]id", parser.evaluate("Join(\"\", FINDBYINDEX(Array(\"type\", \"no\"), Array(1), \"id\"))", m_dic));
		assertEquals(2, parser.evaluate("GetCounterValue(\"n\", [Flag])", m_dic));
		// Len returns the int 2, and the test expects the script's result as the double 4.0.
		assertEquals(4.0, parser.evaluate("twice(Len(\"ab\"))", m_dic));
	}
	
	@Test
	public void listsTheFunctions()
	{
		ExpressionFunction mid = new ExpressionParser().getFunctions().stream().filter(f -> f.getFunctionName().equals("Mid")).findFirst().get();
		assertEquals("IExpressionParser", mid.getFunctionGroup());
		// getClazz returns the parameter type recorded under its reflected name.
		assertEquals(String.class, mid.getParameters().getClazz("val"));
		assertEquals(int.class, mid.getParameters().getClazz("length"));
		assertEquals(3, mid.getParameters().size());
		// getFunctions lists one entry per interface method, so adding or removing a method
		// changes this count.
		assertEquals(62, new ExpressionParserJS().getFunctions().size());
		assertTrue(new CallerParser().getFunctions().stream().anyMatch(f -> f.getFunctionName().equals("FindByIndex") && f.getFunctionGroup().equals("IECMExpressionParser")));
	}
}
