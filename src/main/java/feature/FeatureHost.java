package feature;

/**
 * The host of feature panels; EditViewActivity implements it. No member is called through it.
 */
public interface FeatureHost {
}
