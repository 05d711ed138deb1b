package app.imageutil;

/**
 * Told about an effect a panel runs on the photo. The effect panels keep a do-nothing instance
 * (BaseEffectFragment.emptyCallback) for callers that need a non-null one; no event is declared
 * that a caller sends.
 */
public interface EffectCallback {
}
