package eu.fenvatia.parsers;

/**
 * Signatures whose names match the functions that ECMExpressionParser dispatches on.
 */
public interface IECMExpressionParser
{
	int CountWorkflows(String login, @Optional String roleName);
	String[] FindByIndex(String[] attributes, String[] values, String column);
	String FindFirst(String[] attributes, String[] values, String column);
}
