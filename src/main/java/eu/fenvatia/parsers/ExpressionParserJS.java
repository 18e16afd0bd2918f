package eu.fenvatia.parsers;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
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
		// result. A script's text and numbers come back as String and Double.
		if (member instanceof Function) {
			Function fct = (Function) member;
			result = Context.jsToJava(fct.call(context, globalScope, globalScope, parameters.toArray(new Object[] {})), Object.class);
		}
		return result;
	}

	/**
	 * A variable $Name reads the global of that name that the script code defines.
	 */
	@Override
	protected Object getVariable(String name) throws Exception {
		Object value = globalScope.get(name, globalScope);
		if (value == Scriptable.NOT_FOUND)
			return super.getVariable(name);
		return Context.jsToJava(value, Object.class);
	}

}
