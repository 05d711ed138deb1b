package vision.selfie;

/**
 * Marker object passed along with aggregated inference logs.
 */
public final class EmptyMarker {}
