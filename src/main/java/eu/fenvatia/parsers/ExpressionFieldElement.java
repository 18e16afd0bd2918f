package eu.fenvatia.parsers;

/**
 * Expression node naming a field; the name is "" until set.
 */
public class ExpressionFieldElement extends ExpressionElement 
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
