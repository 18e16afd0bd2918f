package eu.fenvatia.parsers;

/**
 * Number node that keeps its source text beside a Double value; getValue casts the shared field to
 * Double.
 */
public class ExpressionNumericElement extends ExpressionElement
{
	private String m_stringValue = "";

	public String getStringValue()
	{
		return m_stringValue;
	}
	
	public void setStringValue(String val)
	{
		m_stringValue = val;
	}

	public Double getValue()
	{
		return (Double)m_value;
	}

	public void setValue(Double d)
	{
		m_value = d;
	}
}
