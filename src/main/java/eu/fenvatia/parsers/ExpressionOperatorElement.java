package eu.fenvatia.parsers;

/**
 * Operator node that holds its operator symbol as text, "" until set.
 */
public class ExpressionOperatorElement extends ExpressionElement 
{
	private String m_operator = "";
	
	public String getOperator()
	{
		return m_operator;
	}
	
	public void setOperator(String op)
	{
		m_operator = op;
	}
}
