package eu.fenvatia.parsers;

/**
 * Marks a parameter as optional
 */
public @interface Optional
{
}
