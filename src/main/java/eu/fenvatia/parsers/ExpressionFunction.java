package eu.fenvatia.parsers;

/**
 * Describes a callable function: its name, group, description and parameter types by name.
 */
public class ExpressionFunction
{
	private String description = "";
	private String functionName = "";
	private String functionGroup = "";
	private FunctionParameterCollection parameters = new FunctionParameterCollection();
	/**
	 * Defaults to false. When true, the parser hands on a first argument that fails to evaluate
	 * as its exception, as TryCatch needs.
	 */
	private boolean catchExceptions = false;
	
	public String getFunctionName()
	{
		return functionName;
	}
	
	public String getFunctionGroup()
	{
		return functionGroup;
	}
	
	public FunctionParameterCollection getParameters()
	{
		return parameters;
	}
	
	public void setFunctionName(String name)
	{
		functionName = name;
	}
	
	public void setFunctionGroup(String group)
	{
		functionGroup = group;
	}
	
	public boolean isCatchExceptions() {
		return catchExceptions;
	}
	
	public void setCatchExceptions(boolean catchExceptions) {
		this.catchExceptions = catchExceptions;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
