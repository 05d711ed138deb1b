package app.util;

/**
 * checked 例外を含む任意の Throwable を、ラップせずにそのまま throw するためのユーティリティ。
 */
public final class Throwables2 {

    /**
     * {@code e} をそのまま throw する。実際には値を返さない。
     */
    public static RuntimeException sneakyRethrow(final Throwable e) {
        // Always throws, so callers can write "throw sneakyRethrow(e)" to tell the compiler
        // control ends here.
        throwUnchecked(e);
        // 常に例外が投げられるため、ここには到達しない。
        return null;
    }

    public static RuntimeException toRuntimeException(final Throwable e) {
        return sneakyRethrow(e);
    }

    public static RuntimeException propagate(final Throwable e) {
        return sneakyRethrow(e);
    }

    public static void throwUnchecked(final Throwable e) {
        sneakyThrow(e);
    }

    /**
     * 型消去により、checked 例外であっても throws 宣言なしに throw される。
     */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> void sneakyThrow(final Throwable e) throws T {
        // The cast is unchecked after erasure, so the original exception is thrown unchanged and
        // unwrapped.
        throw (T) e;
    }
}
