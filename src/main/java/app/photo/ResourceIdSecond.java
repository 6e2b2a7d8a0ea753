package app.photo;

public abstract class ResourceIdSecond{
    /**
     * Assigned once in the static initializer and never changes afterwards.
     */
    public static final int resId;
    static
    {
        resId = 2131296260;
    }
}
