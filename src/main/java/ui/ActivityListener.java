package ui;

/**
 * Listener role of an activity; EditViewActivity implements it. No member is called through it.
 */
public interface ActivityListener {
}
