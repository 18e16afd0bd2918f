package eu.fenvatia.parsers;

/**
 * Plain holder pairing an inner and an outer expression string, both null until assigned.
 */
public class ExpressionSplitResult
{
	public String InnerExpression;
	public String OuterExpression;
}
