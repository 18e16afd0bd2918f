package eu.fenvatia.parsers;

/**
 * Variable node that holds the variable's name, "" until set.
 */
public class ExpressionVariableElement extends ExpressionElement
{
	private String m_fieldName = "";
	
	public String getFieldName()
	{
		return m_fieldName;
	}
	
	public void setFieldName(String fieldName)
	{
		m_fieldName = fieldName;
	}
}
