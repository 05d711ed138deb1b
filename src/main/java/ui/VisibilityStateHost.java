package ui;

/**
 * A host whose views' visibility state panels follow; EditViewActivity implements it. No member is called through it.
 */
public interface VisibilityStateHost {
}
