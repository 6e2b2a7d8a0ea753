package app.photo;

public abstract class ResourceIdFirst{
    /**
     * Assigned once in the static initializer and never changes afterwards.
     */
    public static final int resId;
    static
    {
        resId = 2131165232;
    }
}
