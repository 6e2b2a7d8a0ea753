package functions;

/**
 * Common supertype of the function interfaces.
 */
public interface FunctionBase {}
