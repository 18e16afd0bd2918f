/*
 * Adds four functions backed by abstract host methods to the script-capable parser. When a
 * function element is evaluated, its name is matched to COUNTWORKFLOWS, FINDBYINDEX, FINDFIRST or
 * GETCOUNTERVALUE without regard to case. Its already-evaluated arguments are converted or cast,
 * and the abstract method a subclass supplies produces the result. Any other name goes on to the
 * inherited lookup of script functions.
 */
package eu.fenvatia.parsers;

import java.util.ArrayList;

public abstract class ECMExpressionParser extends ExpressionParserJS
{
	protected abstract int countWorkflows(String login, String roleName, String activityName) throws Exception;
	protected abstract String[] findByIndex(Object[] serializedBOS, Object[] indexValues, String indexName) throws Exception;
	protected abstract String findFirst(Object[] serializedBOS, Object[] indexValues, String indexName) throws Exception;
	protected abstract int getCounterValue(String counterName, boolean increment) throws Exception;
	
	
	@Override
	protected Object virtualEvalFunc(ExpressionFunctionElement functionElement, ExpressionDictionary dic, ArrayList parameters) throws Exception 
	{
		Object result = null;
		
		String fn = functionElement.getFunctionName();
		int idx = -1;
		if (fn.compareToIgnoreCase("COUNTWORKFLOWS") == 0)
			idx = 0;
		else if (fn.compareToIgnoreCase("FINDBYINDEX") == 0)
			idx = 1;
		else if (fn.compareToIgnoreCase("FINDFIRST") == 0)
			idx = 2;
		else if (fn.compareToIgnoreCase("GETCOUNTERVALUE") == 0)
			idx = 3;
		
		switch (idx)
		{
		case 0:
			String roleName = "";
			String activityName = "";
			// Role and activity are optional: with one argument both stay "", and with two only
			// the activity stays "". The login at index 0 is required, and an empty list fails on
			// get(0).
			if (parameters.size() > 1)
				roleName = ExpressionUtils.convertToString(parameters.get(1));
			if (parameters.size() > 2)
				activityName = ExpressionUtils.convertToString(parameters.get(2));
			result = countWorkflows(ExpressionUtils.convertToString(parameters.get(0)), roleName, activityName);
			break;
		case 1:
			// Both arrays must already be Object[]; any other value throws ClassCastException to
			// the caller.
			result = findByIndex((Object[])parameters.get(0), (Object[])parameters.get(1), ExpressionUtils.convertToString(parameters.get(2)));
			break;
		case 2:
			result = findFirst((Object[])parameters.get(0), (Object[])parameters.get(1), ExpressionUtils.convertToString(parameters.get(2)));
			break;
		case 3:
			result = getCounterValue((String)parameters.get(0), (Boolean)parameters.get(1));
			break;
		default:
			// Unmatched names fall through here, where an unknown name yields
			// ExpressionNull.INVALID_FUNCTION.
			result = super.virtualEvalFunc(functionElement, dic, parameters);
		}
		
		return result;
	}
}
