package s;

/**
 * Query: its SQL text and the arguments it binds onto a program.
 */
public interface e_2 {
    String a();

    void e(d_2 program);
}
