package observer;

/** What watches a page (BasePageFragment keeps one); it names no event of its own. */
public interface PageObserver {
}
