package app.videoplayer;

/** Wraps a mutable boolean in an object. */
public class FlagHolder {
  /**
   * Being an object, the flag can be set from inside a lambda or anonymous class that captures it.
   */
  public boolean ready;
}
