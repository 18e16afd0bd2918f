package eu.fenvatia.parsers;

/**
 * Function-call node: holds the function name that evaluators match, the argument nodes in order,
 * and an exception slot that starts null.
 */
public class ExpressionFunctionElement extends ExpressionElement
{
	private Exception m_exception = null;
	private String m_functionName = "";
	private ExpressionElementCollection m_parameters = new ExpressionElementCollection();
	
	public String getFunctionName()
	{
		return m_functionName;
	}
	
	public void setFunctionName(String fname)
	{
		m_functionName = fname;
	}
	
	public ExpressionElementCollection getParameters()
	{
		return m_parameters;
	}
	
	public void setException(Exception ex)
	{
		m_exception = ex;
	}
}
