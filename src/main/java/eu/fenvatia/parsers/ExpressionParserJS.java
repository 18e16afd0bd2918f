package eu.fenvatia.parsers;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class ExpressionParserJS extends ExpressionParser
{

	protected Context context;
	protected ScriptableObject globalScope;
	protected int lineNumber = 1;
	protected HashMap<String, Object> scriptVariables = new HashMap<>();

	/**
	 * Context.enter ties the Rhino context to the thread that builds the parser.
	 */
	public ExpressionParserJS() {
		context = Context.enter();
		globalScope = context.initStandardObjects();
	}

	public void addScriptCode(String scriptCode)
	{
		// The script name is based on the time in milliseconds. Advancing lineNumber continues
		// numbering across chunks: 3 lines at 1 make the next chunk start at 4.
		context.evaluateString(globalScope, scriptCode, "script" + String.valueOf(System.currentTimeMillis()), lineNumber, null);
		String[] lines = scriptCode.split("\n");
		lineNumber = lineNumber + lines.length;
	}

	protected Object virtualEvalFunc(ExpressionFunctionElement functionElement, ExpressionDictionary dic, ArrayList parameters) throws Exception {
		Object result = ExpressionNull.INVALID_FUNCTION;
		String functionName = functionElement.getFunctionName();
		// an undefined name yields Scriptable.NOT_FOUND rather than null
		Object member = globalScope.get(functionName, globalScope);
		// Only script function values are called. Any other member leaves INVALID_FUNCTION as the
		// result.
		if (member instanceof Function) {
			Function fct = (Function) member;
			result = fct.call(context, globalScope, globalScope, parameters.toArray(new Object[] {}));
		}
		return result;
	}

}
