/*
 * Holds a single static method whose body does nothing when called.
 */
package recorder;

public final class RecorderStubs {
    public static void noop() {}  // NOP
}
