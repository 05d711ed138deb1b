package result;

/**
 * The result that a task source's task completes with; each source's result type extends it.
 */
public class SourceResult {
}
