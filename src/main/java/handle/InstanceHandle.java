package handle;

/**
 * Opaque handle to an object instance.
 */
public interface InstanceHandle {}
