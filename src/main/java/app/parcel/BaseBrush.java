/*
 * Declares a type that exposes an InstanceHandle through getHandle.
 */
package app.parcel;

import handle.InstanceHandle;

public interface BaseBrush {
    InstanceHandle getHandle();
}
