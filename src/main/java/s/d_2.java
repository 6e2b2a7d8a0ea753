package s;

import java.io.Closeable;

/**
 * Program that takes one-based bound arguments.
 */
public interface d_2 extends Closeable {
    void E(int index, long value);

    void u(int index, double value);

    void n(int index, String value);

    void J(int index, byte[] value);

    /** Binds null. */
    void r(int index);
}
