package eu.fenvatia.parsers;

/**
 * String-literal node that starts as "" and grows through append, which builds a new string on
 * each call. It also remembers its quote character, '"' by default.
 */
public class ExpressionStringElement extends ExpressionElement
{
	protected char m_quotationChar = '"';
	
	public ExpressionStringElement()
	{
		m_value = "";
	}
	
	public void append(char c)
	{
		m_value = ((String)m_value) + String.valueOf(c);
	}

	public char getQuoationChar()
	{
		return m_quotationChar;
	}

	public String getValue()
	{
		return (String)m_value;
	}

	public void setValue(String val)
	{
		m_value = val;
	}
	
	public void setQuotationChar(char c)
	{
		m_quotationChar = c;
	}
}
