package ue;

/**
 * A host activity's callback role; EditViewActivity implements it (host.ActivityCallback is the same name). No member is called through it.
 */
public interface ActivityCallback {
}
