package eu.fenvatia.parsers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a parameter as optional
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Optional
{
}
