package app.operations;

import functions.FunctionBase;

/**
 * Function of two arguments that returns a result.
 */
public interface BinaryOperation extends FunctionBase {
    /**
     * Arguments and result are untyped Objects, so callers must cast the result themselves.
     */
    public Object combine(Object one, Object two);
}
