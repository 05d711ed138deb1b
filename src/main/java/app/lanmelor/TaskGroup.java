package app.lanmelor;

/**
 * The editor's group of pending tasks (EditViewActivity.taskGroup). The editor only creates it; no member is called on it.
 */
public class TaskGroup {
}
