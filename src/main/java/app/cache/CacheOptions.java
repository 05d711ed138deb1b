/*
 * Carries a single enabled flag copied from a builder; the builder's constructor sets it to true
 * through resetToDefaults, so options built without calling setEnabled come out enabled.
 */
package app.cache;

public final class CacheOptions {
    public final boolean enabled;

    public static class CacheOptionsBuilder {
        public boolean enabled;

        public CacheOptionsBuilder() {
            resetToDefaults();
        }

        public CacheOptions build()
        {
            return new CacheOptions(this);
        }

        public CacheOptionsBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public final void resetToDefaults()
        {
            this.enabled = true;
        }
    }

    public CacheOptions(CacheOptionsBuilder builder)
    {
        this.enabled = builder.enabled;
    }
}
