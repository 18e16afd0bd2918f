/*
 * Base node of a parsed expression: holds a value that starts null and an ordered collection of
 * child nodes that starts empty.
 */
package eu.fenvatia.parsers;

public class ExpressionElement
{
	protected Object m_value = null;
	protected ExpressionElementCollection m_childElements = new ExpressionElementCollection();
	
	public ExpressionElementCollection getChildElements()
	{
		return m_childElements;
	}
	
	public Object getValue()
	{
		return m_value;
	}
	
	public void setValue(Object val)
	{
		m_value = val;
	}
}
