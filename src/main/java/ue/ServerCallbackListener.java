package ue;

/**
 * Server callback listener role; EditViewActivity implements it. No member is called through it.
 */
public interface ServerCallbackListener {
}
