package threading;

import markers.Action;

/**
 * Marker type passed as an extra constructor argument.
 */
public class DefaultConstructorTag implements Action {
}
