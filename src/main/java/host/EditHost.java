package host;

/**
 * The editing host role; EditViewActivity implements it. No member is called through it.
 */
public interface EditHost {
}
