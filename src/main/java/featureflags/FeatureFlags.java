package featureflags;

/**
 * Switches that CacheDatabases reads. Nothing in the app turns the database setup off, so the
 * cache database's PRAGMAs and table check always run on open.
 */
public final class FeatureFlags {

    public static boolean shouldSkipDatabaseSetup() {
        return false;
    }
}
