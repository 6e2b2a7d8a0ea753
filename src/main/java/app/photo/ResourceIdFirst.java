/*
 * Holds one compile-time integer resource identifier for use as a constant.
 */
package app.photo;

public abstract class ResourceIdFirst{
    public static final int resId = 2131165232;
}
