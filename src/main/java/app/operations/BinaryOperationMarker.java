package app.operations;

import functions.FunctionBase;

/**
 * Marker interface without members of its own.
 */
public interface BinaryOperationMarker extends FunctionBase {}
