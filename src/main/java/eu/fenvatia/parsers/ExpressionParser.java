/*
 * Turns an expression string into a tree of elements in parse, then evaluates that tree. Fields
 * read the dictionary and variables go to getVariable. A call is matched by name, ignoring case,
 * against the methods of IExpressionParser and invoked on this object by reflection, with its
 * evaluated arguments converted to the parameter types. Calls that match no such method go to
 * virtualEvalFunc. A group is reduced in two passes, * and / first, then + and -, each from left
 * to right. The public evaluate stores the dictionary before evaluating, so Now(), which takes no
 * dictionary, reads the date of the running evaluation.
 */
package eu.fenvatia.parsers;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an expression into elements and evaluates them: strings in double or single quotes,
 * numbers, + - * / with the usual precedence, parentheses, fields [Name], special fields {Name},
 * variables $Name and calls Name(arg, ...). A call reaches the function of IExpressionParser of
 * that name, in any letter case, and otherwise virtualEvalFunc.
 */
public class ExpressionParser implements IExpressionParser
{
	/**
	 * Built on the first getFunctions call and reused after that, so the list is fixed for the
	 * life of the parser.
	 */
	private ArrayList<ExpressionFunction> m_functions = null;
	/**
	 * The dictionary of the running evaluation, which Now() reads its date from.
	 */
	private ExpressionDictionary m_dictionary = new ExpressionDictionary();
	
	public Object evaluate(String expression, ExpressionDictionary dic) throws Exception
	{
		// This must be set before the tree is evaluated so that Now() sees this evaluation's
		// dictionary; it stays set after the call returns.
		m_dictionary = dic;
		return evaluate(parse(expression), dic);
	}
	
	/**
	 * One description for each method of IExpressionParser, and of IECMExpressionParser for an
	 * ECMExpressionParser, grouped by the interface that declares it. TryCatch catches the
	 * exceptions of its arguments.
	 */
	public ArrayList<ExpressionFunction> getFunctions()
	{
		if (m_functions == null)
		{
			m_functions = new ArrayList<ExpressionFunction>();
			// A parser that is an ECMExpressionParser also lists the methods of
			// IECMExpressionParser, after those of IExpressionParser.
			Class<?>[] interfaces = this instanceof ECMExpressionParser ? new Class<?>[] { IExpressionParser.class, IECMExpressionParser.class } : new Class<?>[] { IExpressionParser.class };
			for (Class<?> cls : interfaces)
			{
				for (Method method : cls.getMethods())
				{
					ExpressionFunction function = new ExpressionFunction();
					function.setFunctionName(method.getName());
					function.setFunctionGroup(cls.getSimpleName());
					// Only TryCatch is marked. evaluateFunction reads this flag to let a failing
					// first argument through as its exception instead of aborting the call.
					function.setCatchExceptions(method.getName().equals("TryCatch"));
					for (Parameter parameter : method.getParameters())
						function.getParameters().put(parameter.getName(), parameter.getType());
					m_functions.add(function);
				}
			}
		}
		return m_functions;
	}
	
	/**
	 * Called with the evaluated arguments of a call that no built-in function answers.
	 */
	protected Object virtualEvalFunc(ExpressionFunctionElement functionElement, ExpressionDictionary dic, ArrayList parameters) throws Exception
	{
		// A marker rather than null, because null is a valid function result. evaluateFunction
		// turns this marker into an "Unknown function" error.
		return ExpressionNull.INVALID_FUNCTION;
	}
	
	/**
	 * The value of a variable $Name; the base parser holds none.
	 */
	protected Object getVariable(String name) throws Exception
	{
		// Subclasses override this; in the base parser any $Name fails.
		throw new Exception("Unknown variable: $" + name);
	}
	
	/**
	 * Parses an expression into a group element, whose children are its operands and operators.
	 */
	protected ExpressionElement parse(String expr) throws Exception
	{
		// The elements form a flat list of operands and operators. Parentheses and call arguments
		// become nested groups. Whether the operands and operators alternate correctly is checked
		// later, in evaluate.
		ExpressionElement group = new ExpressionElement();
		ExpressionElementCollection elements = group.getChildElements();
		int i = 0;
		while (i < expr.length())
		{
			char c = expr.charAt(i);
			// Decides whether a '-' is a sign or an operator. In "2 - -3" the second '-' follows
			// an operator, so "-3" is one number. In "2 -3" the '-' follows an operand, so it is
			// subtraction.
			boolean operandExpected = elements.isEmpty() || elements.get(elements.size() - 1) instanceof ExpressionOperatorElement;
			// Single-character tokens advance by one; other branches move end past their token.
			int end = i + 1;
			if (Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			if (c == '"' || c == '\'')
			{
				// There is no escape: the string ends at the next quote of the same kind. A
				// single-quoted string can therefore hold double quotes, and the other way round.
				end = expr.indexOf(c, i + 1);
				if (end < 0)
					throw new Exception("Unbalanced quote " + c + " in: " + expr);
				ExpressionStringElement element = new ExpressionStringElement();
				element.setQuotationChar(c);
				element.setValue(expr.substring(i + 1, end));
				elements.add(element);
				end++;
			}
			else if (Character.isDigit(c) || c == '.' || (c == '-' && operandExpected && end < expr.length() && (Character.isDigit(expr.charAt(end)) || expr.charAt(end) == '.')))
			{
				// Digits and dots are taken greedily, so "-.5" becomes -0.5. A text such as
				// "1.2.3" is taken whole and then makes Double.valueOf throw a
				// NumberFormatException.
				while (end < expr.length() && (Character.isDigit(expr.charAt(end)) || expr.charAt(end) == '.'))
					end++;
				ExpressionNumericElement element = new ExpressionNumericElement();
				element.setStringValue(expr.substring(i, end));
				element.setValue(Double.valueOf(element.getStringValue()));
				elements.add(element);
			}
			else if ("+-*/".indexOf(c) >= 0)
			{
				ExpressionOperatorElement element = new ExpressionOperatorElement();
				element.setOperator(String.valueOf(c));
				elements.add(element);
			}
			else if (c == '[' || c == '{')
			{
				// The first closing bracket ends the name, without nesting, so a field name cannot
				// contain ] or }. The name is trimmed.
				end = expr.indexOf(c == '[' ? ']' : '}', i);
				if (end < 0)
					throw new Exception("Unbalanced " + c + " in: " + expr);
				// end++ steps past the closing bracket.
				String name = expr.substring(i + 1, end++).trim();
				if (c == '[')
				{
					ExpressionFieldElement element = new ExpressionFieldElement();
					element.setFieldName(name);
					elements.add(element);
				}
				else
				{
					ExpressionSpecialFieldElement element = new ExpressionSpecialFieldElement();
					element.setFieldName(name);
					elements.add(element);
				}
			}
			else if (c == '(')
			{
				// The text after '(' is split at its matching ')'. The inner part is parsed as a
				// single operand, and the remaining text becomes expr.
				ExpressionSplitResult split = split(expr.substring(end));
				elements.add(parse(split.InnerExpression));
				expr = split.OuterExpression;
				// expr now starts just after the ')', so scanning resumes at 0.
				end = 0;
			}
			else if (c == '$' || c == '_' || Character.isLetter(c))
			{
				// A name runs over letters, digits and underscores. For $Name the $ is left out of
				// the name.
				while (end < expr.length() && (Character.isLetterOrDigit(expr.charAt(end)) || expr.charAt(end) == '_'))
					end++;
				if (c == '$')
				{
					ExpressionVariableElement element = new ExpressionVariableElement();
					element.setFieldName(expr.substring(i + 1, end));
					elements.add(element);
				}
				else
				{
					ExpressionFunctionElement element = new ExpressionFunctionElement();
					element.setFunctionName(expr.substring(i, end));
					// Spaces are allowed between a function name and its '('. A name without a
					// following '(' is an error, so bare words are not accepted.
					String rest = expr.substring(end).trim();
					if (!rest.startsWith("("))
						throw new Exception("Function " + element.getFunctionName() + " needs ( in: " + expr);
					ExpressionSplitResult split = split(rest.substring(1));
					String arguments = split.InnerExpression;
					// Arguments are cut at commas outside quotes and parentheses. For Mid("a,b",
					// 1, Len(x)) the pieces are "a,b" in quotes, " 1" and " Len(x)". An empty
					// argument between commas parses to an empty group, which evaluates to null. A
					// trailing comma adds no argument, and f() has none.
					while (arguments.trim().length() > 0)
					{
						int comma = indexAtDepth(arguments, ',');
						element.getParameters().add(parse(comma < 0 ? arguments : arguments.substring(0, comma)));
						arguments = comma < 0 ? "" : arguments.substring(comma + 1);
					}
					elements.add(element);
					// As with a parenthesis, scanning resumes at the start of the text after the
					// call's ')'.
					expr = split.OuterExpression;
					end = 0;
				}
			}
			else
				throw new Exception((c == ')' ? "Unbalanced parenthesis ) in: " : "Unexpected character " + c + " in: ") + expr);
			i = end;
		}
		return group;
	}
	
	/**
	 * Splits the text after an opening parenthesis at the one that closes it.
	 */
	private static ExpressionSplitResult split(String text) throws Exception
	{
		// Finds the ')' at depth 0. For "a(b)) + 1" it is at index 4, giving the inner part "a(b)"
		// and the outer part " + 1".
		int close = indexAtDepth(text, ')');
		if (close < 0)
			throw new Exception("Unbalanced parenthesis ( in: (" + text);
		ExpressionSplitResult result = new ExpressionSplitResult();
		result.InnerExpression = text.substring(0, close);
		result.OuterExpression = text.substring(close + 1);
		return result;
	}
	
	/**
	 * The index of the first c outside quotes and nested parentheses, or -1.
	 */
	private static int indexAtDepth(String text, char c) throws Exception
	{
		int depth = 0;
		char quote = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			// Inside quotes nothing counts until the same quote character closes them, so
			// parentheses and commas in strings are ignored.
			if (quote != 0)
			{
				if (ch == quote)
					quote = 0;
			}
			else if (ch == '"' || ch == '\'')
				quote = ch;
			else if (ch == c && depth == 0)
				return i;
			else if (ch == '(')
				depth++;
			else if (ch == ')')
				depth--;
		}
		// Only reached when the scan runs to the end. When c is found earlier, quotes after it are
		// not checked here.
		if (quote != 0)
			throw new Exception("Unbalanced quote " + quote + " in: " + text);
		return -1;
	}
	
	protected Object evaluate(ExpressionElement element, ExpressionDictionary dic) throws Exception
	{
		if (element instanceof ExpressionFieldElement)
			return dic.get(((ExpressionFieldElement)element).getFieldName());
		if (element instanceof ExpressionVariableElement)
			return getVariable(((ExpressionVariableElement)element).getFieldName());
		if (element instanceof ExpressionFunctionElement)
			return evaluateFunction((ExpressionFunctionElement)element, dic);
		if (element instanceof ExpressionSpecialFieldElement)
		{
			String name = ((ExpressionSpecialFieldElement)element).getFieldName();
			// CurrentDate, in any case, is the only special field.
			if (name.equalsIgnoreCase("CurrentDate"))
				return dic.getCurrentDate();
			throw new Exception("Unknown special field: {" + name + "}");
		}
		// Groups are plain ExpressionElement instances, so the exact-class test sends every other
		// element, such as strings and numbers, to getValue.
		if (element.getClass() != ExpressionElement.class)
			return element.getValue();
		
		// A group: operands and operators alternate, * and / are applied before + and -.
		ArrayList<Object> values = new ArrayList<Object>();
		ArrayList<String> operators = new ArrayList<String>();
		ExpressionElementCollection elements = element.getChildElements();
		for (int i = 0; i < elements.size(); i++)
		{
			boolean isOperator = elements.get(i) instanceof ExpressionOperatorElement;
			// Operands must sit at even positions and operators at odd ones, and the list cannot
			// end in an operator. "1 + * 2" fails at part 3, and "1 2" fails at part 2. Since "-3"
			// after an operator is a number, "2*-3" is valid.
			if (isOperator != (i % 2 == 1) || (isOperator && i == elements.size() - 1))
				throw new Exception("Missing operand or operator at part " + (i + 1) + " of an expression");
			if (isOperator)
				operators.add(((ExpressionOperatorElement)elements.get(i)).getOperator());
			else
				values.add(evaluate(elements.get(i), dic));
		}
		// For "2 + 3 * 4 - 1" the values are [2,3,4,1] and the operators [+,*,-]. The first pass
		// turns them into [2,12,1] with [+,-]. The second gives 14, then 13. "8 / 2 / 2" gives 2,
		// from left to right.
		for (String precedence : new String[] { "*/", "+-" })
		{
			for (int i = 0; i < operators.size();)
			{
				if (precedence.contains(operators.get(i)))
					values.set(i, calculate(values.get(i), operators.remove(i), values.remove(i + 1)));
				else
					i++;
			}
		}
		// An empty expression or "()" evaluates to null.
		return values.isEmpty() ? null : values.get(0);
	}
	
	private static Object calculate(Object left, String operator, Object right)
	{
		// Only + joins text, and only when one side is a String, so "1" + 2 gives "12". "5" - 2
		// parses the text and gives 3.0. A whole double prints without a fraction, so 2.0 + "x"
		// gives "2x".
		if (operator.equals("+") && (left instanceof String || right instanceof String))
			return ExpressionUtils.convertToString(left) + ExpressionUtils.convertToString(right);
		double a = ExpressionUtils.convertToDouble(left);
		double b = ExpressionUtils.convertToDouble(right);
		switch (operator)
		{
		case "+":
			return a + b;
		case "-":
			return a - b;
		case "*":
			return a * b;
		default:
			// Double division, so dividing by zero gives Infinity or NaN instead of throwing.
			return a / b;
		}
	}
	
	private Object evaluateFunction(ExpressionFunctionElement functionElement, ExpressionDictionary dic) throws Exception
	{
		String name = functionElement.getFunctionName();
		boolean catchExceptions = false;
		// There is no break, so the last entry whose name matches, ignoring case, decides.
		for (ExpressionFunction function : getFunctions())
		{
			if (function.getFunctionName().equalsIgnoreCase(name))
				catchExceptions = function.isCatchExceptions();
		}
		ArrayList<Object> values = new ArrayList<Object>();
		// All arguments are evaluated before the function is looked up, so IIf evaluates both
		// branches and a failing branch fails the call.
		for (int i = 0; i < functionElement.getParameters().size(); i++)
		{
			try
			{
				values.add(evaluate(functionElement.getParameters().get(i), dic));
			}
			catch (Exception ex)
			{
				// Only the first argument is tried: its failure is handed on as the exception itself.
				if (!catchExceptions || i > 0)
					throw ex;
				// Only a TryCatch-marked function gets here, and only for its first argument. The
				// exception itself becomes the value it receives.
				functionElement.setException(ex);
				values.add(ex);
			}
		}
		// Only the methods of IExpressionParser are reached here; any other name goes to
		// virtualEvalFunc.
		for (Method method : IExpressionParser.class.getMethods())
		{
			if (method.getName().equalsIgnoreCase(name))
				return invoke(method, values);
		}
		Object result = virtualEvalFunc(functionElement, dic, values);
		if (result == ExpressionNull.INVALID_FUNCTION)
			throw new Exception("Unknown function: " + name);
		return result;
	}
	
	/**
	 * Converts the values to the parameter types: the last ones to a varargs array, and a left-out
	 * Optional parameter to what null converts to (0, false or "").
	 */
	private Object invoke(Method method, ArrayList<Object> values) throws Exception
	{
		// For Join(",", a, b) the types are [String, Object[]]. "," is converted to String, and a
		// and b fill an Object array of length 2.
		Class<?>[] types = method.getParameterTypes();
		String arity = "Function " + method.getName() + " takes " + types.length + " arguments, not " + values.size();
		if (values.size() > types.length && !method.isVarArgs())
			throw new Exception(arity);
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++)
		{
			if (method.isVarArgs() && i == types.length - 1)
			{
				Class<?> type = types[i].getComponentType();
				// Math.max keeps the array length from going negative when there are fewer values
				// than fixed parameters.
				args[i] = Array.newInstance(type, Math.max(0, values.size() - i));
				for (int j = i; j < values.size(); j++)
					Array.set(args[i], j - i, convert(values.get(j), type));
			}
			else if (i < values.size() || method.getParameters()[i].isAnnotationPresent(Optional.class))
				args[i] = convert(i < values.size() ? values.get(i) : null, types[i]);
			else
				throw new Exception(arity);
		}
		try
		{
			// Invoked on this object, so a subclass's override of a built-in function runs.
			return method.invoke(this, args);
		}
		catch (InvocationTargetException ex)
		{
			// The function's own exception is rethrown unwrapped, so the message a caller sees is
			// the function's. A cause that is not an Exception leaves the wrapper in place.
			throw ex.getCause() instanceof Exception ? (Exception)ex.getCause() : ex;
		}
	}
	
	private static Object convert(Object val, Class<?> type)
	{
		if (type == String.class)
			return ExpressionUtils.convertToString(val);
		// The cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
		if (type == int.class)
			return (int)ExpressionUtils.convertToDouble(val);
		if (type == long.class)
			return (long)ExpressionUtils.convertToDouble(val);
		if (type == double.class)
			return ExpressionUtils.convertToDouble(val);
		if (type == boolean.class)
			return ExpressionUtils.convertToBoolean(val);
		// Only the exact type Object[] is converted. Count of a single value is then 1, and of
		// null 0.
		if (type == Object[].class)
			return ExpressionUtils.convertToArray(val);
		// Object parameters pass through unchanged; a value of another type than the parameter's
		// makes cast throw ClassCastException.
		return type.cast(val);
	}
	
	private static String fold(String val, boolean caseSensitive)
	{
		return caseSensitive ? val : val.toLowerCase();
	}
	
	private static int field(Date date, int field)
	{
		// The Calendar uses the default time zone and locale, so the fields depend on them.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(field);
	}
	
	/**
	 * DD.MM.YYYY becomes the SimpleDateFormat pattern dd.MM.yyyy.
	 */
	private static String dateFormat(String format)
	{
		// Only Y and D are lowered. MM stays months, and a lowercase mm would mean minutes.
		return format.replace('Y', 'y').replace('D', 'd');
	}
	
	/**
	 * A relative path is taken from the current directory of ExpressionParserGlobals, when one is set.
	 */
	private static File file(String fullPath)
	{
		File file = new File(fullPath);
		if (!file.isAbsolute() && ExpressionParserGlobals.hasCurrentDirectory())
			return new File(ExpressionParserGlobals.getCurrentDirectory(), fullPath);
		return file;
	}
	
	public Object[] Array(Object... val)
	{
		return val;
	}
	
	public int Count(Object[] val)
	{
		return val.length;
	}
	
	public Object IIf(boolean condition, Object trueValue, Object falseValue)
	{
		return condition ? trueValue : falseValue;
	}
	
	public boolean IIfOr(boolean... val)
	{
		for (boolean b : val)
		{
			if (b)
				return true;
		}
		return false;
	}
	
	public boolean IIfAnd(boolean... val)
	{
		for (boolean b : val)
		{
			if (!b)
				return false;
		}
		return true;
	}
	
	/**
	 * Compares as numbers when both values are numeric, otherwise as text.
	 */
	public boolean IIfOperator(Object value1, String operator, Object value2)
	{
		int cmp;
		try
		{
			cmp = Double.compare(ExpressionUtils.convertToDouble(value1), ExpressionUtils.convertToDouble(value2));
		}
		catch (NumberFormatException ex)
		{
			cmp = ExpressionUtils.convertToString(value1).compareTo(ExpressionUtils.convertToString(value2));
		}
		switch (operator.trim())
		{
		case "=":
			return cmp == 0;
		case "<>":
			return cmp != 0;
		case ">":
			return cmp > 0;
		case "<":
			return cmp < 0;
		case ">=":
			return cmp >= 0;
		case "<=":
			return cmp <= 0;
		default:
			throw new IllegalArgumentException("Unknown operator: " + operator);
		}
	}
	
	public String CreateGuid()
	{
		return UUID.randomUUID().toString();
	}
	
	public Object[] Distinct(Object[] val)
	{
		// LinkedHashSet keeps each first occurrence in order. Equality here is equals, so 1.0 and
		// "1" both stay, unlike with IsEqual.
		return new LinkedHashSet<Object>(Arrays.asList(val)).toArray();
	}
	
	public boolean InArray(Object[] val, Object value, boolean ignoreCase)
	{
		for (Object item : val)
		{
			// The text comparison lets 1.0 match "1", because convertToString prints a whole
			// double without a fraction.
			if (IsEqual(item, value, !ignoreCase))
				return true;
		}
		return false;
	}
	
	/**
	 * A left-out step arrives as 0 and counts as 1.
	 */
	public long Increment(long value, long step)
	{
		return value + (step == 0 ? 1 : step);
	}
	
	/**
	 * The number between prefix and postfix, plus one, padded with zeros to digits.
	 */
	public String IncrementVersion(String val, String prefix, String postfix, int digits)
	{
		// IncrementVersion("V007-x", "V", "-x", 3) strips the parts to "007", adds one to get 8
		// and returns "V008-x". An empty number counts as 0. Other text makes Long.parseLong
		// throw.
		String number = val;
		if (number.startsWith(prefix))
			number = number.substring(prefix.length());
		if (number.endsWith(postfix))
			number = number.substring(0, number.length() - postfix.length());
		long next = (number.trim().isEmpty() ? 0 : Long.parseLong(number.trim())) + 1;
		return prefix + PadLeft(String.valueOf(next), "0", digits) + postfix;
	}
	
	/**
	 * The last of '.' and ',' is the decimal separator, and the others group digits.
	 */
	public double ParseDecimal(Object value)
	{
		if (value instanceof Number)
			return ((Number)value).doubleValue();
		String text = ExpressionUtils.convertToString(value).replace(" ", "");
		// For "1.234,56" the last separator is the ',' at index 5, giving "1234.56". For "1,234"
		// the result is 1.234. Spaces are removed first.
		int separator = Math.max(text.lastIndexOf('.'), text.lastIndexOf(','));
		if (separator >= 0)
			text = text.substring(0, separator).replaceAll("[.,]", "") + "." + text.substring(separator + 1);
		return Double.parseDouble(text);
	}
	
	public Object NullValue()
	{
		return null;
	}
	
	public double Sum(Object[] val)
	{
		double sum = 0;
		for (Object item : val)
			sum += ExpressionUtils.convertToDouble(item);
		return sum;
	}
	
	public String ToHex(long numericValue)
	{
		return Long.toHexString(numericValue);
	}
	
	/**
	 * A date takes a date format such as DD.MM.YYYY, any other value a number format such as #.00.
	 */
	public String ToString(Object value, String format)
	{
		// An empty format, which is what a null format converts to, gives the plain conversion.
		if (format.isEmpty())
			return ExpressionUtils.convertToString(value);
		if (value instanceof Date)
			return new SimpleDateFormat(dateFormat(format)).format((Date)value);
		// DecimalFormat uses the separators of the default locale.
		return new DecimalFormat(format).format(ExpressionUtils.convertToDouble(value));
	}
	
	public int Asc(String val)
	{
		// An empty string makes charAt throw.
		return val.charAt(0);
	}
	
	public String Capitalize(String val, boolean lowerRest)
	{
		if (val.isEmpty())
			return val;
		String rest = val.substring(1);
		return val.substring(0, 1).toUpperCase() + (lowerRest ? rest.toLowerCase() : rest);
	}
	
	public String Concat(String... val)
	{
		return String.join("", val);
	}
	
	public boolean Contains(String val, String part, boolean caseSensitive)
	{
		return fold(val, caseSensitive).contains(fold(part, caseSensitive));
	}
	
	public String Chr(int val)
	{
		// The cast keeps only the low 16 bits of val.
		return String.valueOf((char)val);
	}
	
	public String IIfStrCmp(String value1, String value2, String ifEqual, String ifNotEqual)
	{
		return value1.equals(value2) ? ifEqual : ifNotEqual;
	}
	
	public Object IsNull(Object testValue, Object defaultValue)
	{
		// An empty string counts as missing too.
		return testValue == null || "".equals(testValue) ? defaultValue : testValue;
	}
	
	public boolean IsEmptyString(String val)
	{
		return val.isEmpty();
	}
	
	public boolean EndsWith(String val, String part, boolean caseSensitive)
	{
		return fold(val, caseSensitive).endsWith(fold(part, caseSensitive));
	}
	
	/**
	 * Each of the values (one or an array) becomes its index in clss, -1 when absent; a number
	 * is taken as it is.
	 */
	public Object[] EnumToInt(Object[] clss, Object values, boolean caseSensitive)
	{
		Object[] items = ExpressionUtils.convertToArray(values);
		Object[] result = new Object[items.length];
		for (int i = 0; i < items.length; i++)
		{
			result[i] = items[i] instanceof Number ? ((Number)items[i]).intValue() : -1;
			// Matching runs from the end, so the lowest matching index wins: for ["a","b","a"] the
			// item "a" gives 0. A number item is truncated, so 2.9 gives 2.
			for (int j = clss.length - 1; j >= 0 && !(items[i] instanceof Number); j--)
			{
				if (IsEqual(clss[j], items[i], caseSensitive))
					result[i] = j;
			}
		}
		return result;
	}
	
	/**
	 * Compares the values as text, so that 1 and "1" are equal.
	 */
	public boolean IsEqual(Object val1, Object val2, boolean caseSensitive)
	{
		return fold(ExpressionUtils.convertToString(val1), caseSensitive).equals(fold(ExpressionUtils.convertToString(val2), caseSensitive));
	}
	
	public String IsEmpty(String val, String defaultValue)
	{
		return val.isEmpty() ? defaultValue : val;
	}
	
	public String Left(String val, int length)
	{
		// length is clamped to [0, val.length()], so Left("abc", 5) gives "abc" and a negative
		// length gives "".
		return val.substring(0, Math.min(Math.max(length, 0), val.length()));
	}
	
	public String LCase(String val)
	{
		return val.toLowerCase();
	}
	
	public int Len(String val)
	{
		return val.length();
	}
	
	public String Join(String separator, Object... val)
	{
		ArrayList<String> parts = new ArrayList<String>();
		for (Object item : val)
		{
			// Each argument that is an array or list is flattened one level, so Join("-", Array(1,
			// 2), "x") gives "1-2-x".
			for (Object part : ExpressionUtils.convertToArray(item))
				parts.add(ExpressionUtils.convertToString(part));
		}
		return String.join(separator, parts);
	}
	
	public String UCase(String val)
	{
		return val.toUpperCase();
	}
	
	/**
	 * start counts from 1; a left-out length takes the rest of val.
	 */
	public String Mid(String val, int start, int length)
	{
		// Mid("abcdef", 2, 3) starts at index 1 and gives "bcd". A start of 0 or less counts as 1.
		int begin = Math.min(Math.max(start - 1, 0), val.length());
		return val.substring(begin, length <= 0 ? val.length() : Math.min(begin + length, val.length()));
	}
	
	public String PadLeft(String val, String filler, int length)
	{
		// Only the first character of filler is used, and an empty filler makes substring throw.
		// PadLeft("7", "0", 3) gives "007", and a longer val is left unchanged.
		return filler.substring(0, 1).repeat(Math.max(0, length - val.length())) + val;
	}
	
	public String PadRight(String val, String filler, int length)
	{
		return val + filler.substring(0, 1).repeat(Math.max(0, length - val.length()));
	}
	
	public String Replace(String val, String search, String replace)
	{
		return val.replace(search, replace);
	}
	
	/**
	 * Low-level chars are the control characters 0 to 31 and 127.
	 */
	public String ReplaceLowLevelChars(String val, String replace)
	{
		// quoteReplacement makes $ and \ in replace literal.
		return val.replaceAll("\\p{Cntrl}", Matcher.quoteReplacement(replace));
	}
	
	public String Right(String val, int length)
	{
		return val.substring(val.length() - Math.min(Math.max(length, 0), val.length()));
	}
	
	public String SQLEscape(String val)
	{
		return val.replace("'", "''");
	}
	
	/**
	 * The item of val3 at the place where val1 stands in val2, or val4 when it stands nowhere.
	 */
	public Object Switch(Object val1, Object[] val2, Object[] val3, Object val4)
	{
		// The text comparison is case-sensitive, and the search stops at the end of the shorter
		// array.
		for (int i = 0; i < val2.length && i < val3.length; i++)
		{
			if (IsEqual(val1, val2[i], true))
				return val3[i];
		}
		return val4;
	}
	
	/**
	 * The parts from index (counted from 0) on.
	 */
	public String[] Split(String val, String separator, int index)
	{
		// Pattern.quote makes the separator literal. The limit -1 keeps trailing empty parts, so
		// "a,b," splits into ["a","b",""]. index is clamped to the number of parts.
		String[] parts = val.split(Pattern.quote(separator), -1);
		return Arrays.copyOfRange(parts, Math.min(Math.max(index, 0), parts.length), parts.length);
	}
	
	public boolean StartsWith(String val, String value, boolean caseSensitive)
	{
		return fold(val, caseSensitive).startsWith(fold(value, caseSensitive));
	}
	
	/**
	 * The part at index (counted from 0) of val split at splittedString, or "".
	 */
	public String Teilstring(String val, String splittedString, int index)
	{
		String[] parts = Split(val, splittedString, index);
		// The first part from index on is the part at index. A negative index gives "", although
		// Split itself would clamp it to 0.
		return parts.length > 0 && index >= 0 ? parts[0] : "";
	}
	
	public String Trim(String val)
	{
		return val.trim();
	}
	
	/**
	 * The year in which the fiscal year that holds date starts.
	 */
	public int CalcFiscalYear(Date fiscalYearStart, Date date)
	{
		// The year of fiscalYearStart is ignored. With a start on 1 April, the date 15 February
		// 2024 gives 2023.
		boolean beforeStart = Month(date) < Month(fiscalYearStart) || (Month(date) == Month(fiscalYearStart) && Day(date) < Day(fiscalYearStart));
		return beforeStart ? Year(date) - 1 : Year(date);
	}
	
	public Date DateSerial(int year, int month, int day)
	{
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is midnight. The Calendar is lenient, so
		// month 13 rolls over to January of the next year.
		cal.clear();
		cal.set(year, month - 1, day);
		return cal.getTime();
	}
	
	public int Day(Date date)
	{
		return field(date, Calendar.DAY_OF_MONTH);
	}
	
	public int Month(Date date)
	{
		return field(date, Calendar.MONTH) + 1;
	}
	
	/**
	 * The locale is a language tag such as de-DE.
	 */
	public Date ParseDate(String val, String format, String locale)
	{
		// "de_DE" is read as "de-DE", and an empty locale means the default one.
		Locale loc = locale.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(locale.replace('_', '-'));
		try
		{
			return new SimpleDateFormat(dateFormat(format), loc).parse(val);
		}
		catch (ParseException ex)
		{
			// Rethrown as an unchecked exception because the method declares none; invoke passes
			// it on unwrapped.
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
	}
	
	public int Year(Date date)
	{
		return field(date, Calendar.YEAR);
	}
	
	public int Hour(Date date)
	{
		return field(date, Calendar.HOUR_OF_DAY);
	}
	
	public int Minute(Date date)
	{
		return field(date, Calendar.MINUTE);
	}
	
	/**
	 * The current date of the dictionary being evaluated.
	 */
	public Date Now()
	{
		// Outside an evaluate call this reads the dictionary of the previous call, or the initial
		// empty one.
		return m_dictionary.getCurrentDate();
	}
	
	public int Second(Date date)
	{
		return field(date, Calendar.SECOND);
	}
	
	public String GetFileName(String fullPath)
	{
		return new File(fullPath).getName();
	}
	
	public String GetFileNameWithoutExtension(String fullPath)
	{
		String name = GetFileName(fullPath);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps names that start with their only dot whole. "a/b.tar.gz" gives "b.tar".
		return dot > 0 ? name.substring(0, dot) : name;
	}
	
	/**
	 * The extension without its dot, or "".
	 */
	public String GetExtension(String fullPath)
	{
		String name = GetFileName(fullPath);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot + 1) : "";
	}
	
	public long GetFileSize(String fullPath)
	{
		// File.length gives 0 for a missing file.
		return file(fullPath).length();
	}
	
	public Date GetFileLastModified(String fullPath)
	{
		File file = file(fullPath);
		return file.exists() ? new Date(file.lastModified()) : null;
	}
	
	/**
	 * The range of granularity * base numbers that holds number, such as 12340-12349 for 12345, 1, 10.
	 */
	public String GetNumberRange(long number, long granularity, long base)
	{
		long size = granularity * base;
		// floorDiv rounds negative numbers down, so -5 with size 10 gives "-10--1". A size of 0
		// throws ArithmeticException.
		long from = Math.floorDiv(number, size) * size;
		return from + "-" + (from + size - 1);
	}
	
	/**
	 * A tryValue that failed to evaluate arrives as its exception.
	 */
	public Object TryCatch(Object tryValue, Object catchValue)
	{
		// Both arguments are evaluated, so catchValue is computed even when tryValue succeeds.
		return tryValue instanceof Exception ? catchValue : tryValue;
	}
}
