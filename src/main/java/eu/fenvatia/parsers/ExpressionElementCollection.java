/*
 * Raw list of expression nodes whose typed add, get and remove spare callers casts; get casts each
 * item back to a node.
 */
package eu.fenvatia.parsers;

import java.util.ArrayList;

public class ExpressionElementCollection extends ArrayList 
{
	public void add(ExpressionElement element)
	{
		super.add(element);
	}
	
	public ExpressionElement get(int index)
	{
		return (ExpressionElement)super.get(index);
	}
	
	public void remove(ExpressionElement element)
	{
		super.remove(element);
	}
}
