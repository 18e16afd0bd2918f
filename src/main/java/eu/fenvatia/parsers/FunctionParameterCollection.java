package eu.fenvatia.parsers;

import java.util.HashMap;

/**
 * Raw map from a parameter name to its expected Class; getClazz casts back and returns null for an
 * unknown name.
 */
public class FunctionParameterCollection extends HashMap
{
	public void put(String paramName, Class cls)
	{
		super.put(paramName, cls);
	}
	
	public Class getClazz(String paramName)
	{
		return (Class)super.get(paramName);
	}
	
	public void remove(String paramName)
	{
		super.remove(paramName);
	}
}
