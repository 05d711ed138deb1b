package support;

/**
 * A callback that asks for no members: AssetUtils keeps an empty one as its default.
 */
public interface Callback {
}
