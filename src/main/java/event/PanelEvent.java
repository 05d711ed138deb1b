package event;

/**
 * A request the edit screen hands its effect panel with an apply or another panel action; the
 * panels read nothing from it.
 */
public class PanelEvent {
}
