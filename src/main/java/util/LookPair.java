package util;

/** Two values held together (first, second), for example a flash mode name and its icon. */
public final class LookPair<F, S> {
    public final F first;
    public final S second;

    public LookPair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> LookPair<F, S> of(F first, S second) {
        return new LookPair<>(first, second);
    }

}
