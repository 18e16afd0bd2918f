package eu.fenvatia.parsers;

/**
 * Two distinct sentinels that callers tell apart by identity; INVALID_FUNCTION marks an unknown
 * function.
 */
public class ExpressionNull
  {
  public static final ExpressionNull INVALID_FUNCTION = new ExpressionNull();
  public static final ExpressionNull VALUE = new ExpressionNull();
  }
