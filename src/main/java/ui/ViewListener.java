package ui;

/**
 * A view listener role; EditViewActivity implements it. No member is called through it.
 */
public interface ViewListener {
}
