/*
 * Decides whether a string stored under one preference key is still usable by asking a list of
 * rules, and saves that string along with each rule's own record. A builder collects the storage
 * object, the base key and the rules, then the constructor freezes the rules into an immutable
 * list. After save, every rule has recorded the current state, so a later isStale compares against
 * that moment. The rules keep their records under suffixed keys in the same storage object.
 */
package app.cache;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.LocaleDefaults;
import com.pf.common.utility.ModelPathDecoders;

import java.util.List;
import java.util.concurrent.TimeUnit;

import validation.Preconditions2;

/**
 * Invalidates a cache according to multiple independent rules that all must be satisfied:
 *
 * <ul>
 * <li>{@link CacheInvalidatorBuilder#addRule(RuleFactory)} to attach any rule</li>
 * <li>{@link CacheInvalidatorBuilder#addExpiryRuleWithUnit(long, TimeUnit)} to add time-based invalidation</li>
 * </ul>
 *
 * @see CacheProvider
 */
public final class CacheInvalidator {
    public final ModelPathDecoders prefs;
    public final String key;
    public final List<CacheRule> rules;

    public CacheInvalidator(CacheInvalidatorBuilder builder) {
        this.prefs = CacheInvalidatorBuilder.getPrefs(builder);
        this.key = CacheInvalidatorBuilder.getKey(builder);
        // The list is built here, so rules added to the builder after build() do not reach this
        // invalidator.
        this.rules = CacheInvalidatorBuilder.getRules(builder).build();
    }

    /**
     * Calls removeKey on the data key, then saveKey on every rule, which calls removeKey on that
     * rule's own suffixed key.
     */
    public void update() {
        prefs.removeKey(key);

        for (CacheRule r : rules)
            r.saveKey();
    }

    @SuppressWarnings("unused")
    public void clear() {
        // Rules made by the builder share this storage object, so clearAll runs here and again
        // through each rule's clearKey.
        prefs.clearAll();

        for (CacheRule r : rules)
            r.clearKey();
    }

    public String getSavedKey() {
        return prefs.getString(key, "");
    }

    /**
     * Stale as soon as any one rule reports stale, checked in the order the rules were added; with
     * no rules this always returns false.
     */
    public boolean isStale() {
        for (CacheRule r : rules) {
            if (r.isStale())
                return true;
        }

        return false;
    }

    /**
     * The string is stored first, then each rule records the current locale or time.
     */
    public void save(String json) {
        prefs.putStringIfChanged(key, json);
        recordAll();
    }

    public void recordAll() {
        for (CacheRule r : rules)
            r.record();
    }

    /**
     * Builder for {@link CacheInvalidator}. Use {@link CacheInvalidatorBuilder#addLanguageRule}
     * for language invalidation, or add custom invalidation
     * with {@link CacheInvalidatorBuilder#addRule}
     */
    public final static class CacheInvalidatorBuilder {
        public final String key;
        public final ModelPathDecoders prefs;
        public final ImmutableList.Builder<CacheRule> rules = ImmutableList.builder();

        public CacheInvalidatorBuilder(@NonNull ModelPathDecoders prefs, @NonNull String key) {
            this.prefs = Preconditions2.checkNotNull(prefs, "preferences can't be null");
            this.key = Preconditions2.checkNotNull(key, "primaryKey can't be null");
        }

        public CacheInvalidatorBuilder addRule(@NonNull RuleFactory ruleFactory)
        {
            // The factory gets the builder's storage object and base key, so a custom rule can
            // derive its own entry from that key as the built-in rules do.
            rules.add(ruleFactory.createRule(prefs, key));
            return this;
        }

        /**
         * Invalidate the cache when the language changes
         */
        public CacheInvalidatorBuilder addLanguageRule()
        {
            rules.add(new LanguageRule(prefs, key));
            return this;
        }

        /**
         * Invalidate the cache after a certain time period
         *
         * @param millis time period in milliseconds
         */
        @SuppressWarnings("WeakerAccess")
        public CacheInvalidatorBuilder addExpiryRule(long millis)
        {
            rules.add(new ExpiryRule(prefs, key, millis));
            return this;
        }

        /**
         * Invalidate the cache after a certain time period, where the value and unit is passed in.
         *
         * @param value time period
         * @param unit  unit of the time period
         */
        public CacheInvalidatorBuilder addExpiryRuleWithUnit(long value, TimeUnit unit)
        {
            // Converts to milliseconds first; for example 2 with TimeUnit.HOURS becomes 7,200,000.
            return addExpiryRule(unit.toMillis(value));
        }

        public CacheInvalidator build()
        {
            return new CacheInvalidator(this);
        }

        public static ModelPathDecoders getPrefs(CacheInvalidatorBuilder builder)
        {
            return builder.prefs;
        }
        public static String getKey(CacheInvalidatorBuilder builder)
        {
            return builder.key;
        }
        public static ImmutableList.Builder getRules(CacheInvalidatorBuilder builder)
        {
            return builder.rules;
        }
    }

    public interface RuleFactory {
        @NonNull
        CacheRule createRule(@NonNull ModelPathDecoders prefs, @NonNull String key);
    }

    /**
     * Each rule holds the shared storage object and its own key, which the built-in subclasses
     * suffix before passing it here.
     */
    public static abstract class CacheRule {
        public final ModelPathDecoders prefs;
        public final String key;
        public CacheRule(ModelPathDecoders prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        public abstract boolean isStale();
        public abstract void record();

        /**
         * Calls removeKey on this rule's key; update relies on this to reset each rule's record.
         */
        public final void saveKey() {
            prefs.removeKey(key);
        }

        /**
         * Calls clearAll on the whole storage object, not only on this rule's key.
         */
        public final void clearKey() {
            prefs.clearAll();
        }
    }

    public static final class LanguageRule extends CacheRule {
        public LanguageRule(ModelPathDecoders prefs, String key) {
            // A base key of news becomes news_LANGUAGE, keeping the locale entry apart from the
            // cached data under news.
            super(prefs, key+"_LANGUAGE");
        }
        @Override
        public boolean isStale()
        {
            String saved = prefs.getString(key, "");
            // Compares ignoring case, so a stored en-us matches a current en-US.
            return !LocaleDefaults.getDefaultLocaleTag().equalsIgnoreCase(saved);
        }

        @Override
        public void record() {
            prefs.putStringIfChanged(key, LocaleDefaults.getDefaultLocaleTag());
        }
    }

    public final static class ExpiryRule extends CacheRule {
        public final long expiryMillis;
        public ExpiryRule(ModelPathDecoders prefs, String key, long expiryMillis) {
            super(prefs, key+"_TIMESTAMP");
            this.expiryMillis = expiryMillis;
        }

        @Override
        public boolean isStale() {
            long saved = prefs.getLong(key, 0);
            // Uses the absolute difference, so a clock set back also counts as elapsed; a missing
            // entry reads as 0. Example: window 60,000, saved 1,000,000, now 1,070,000 gives
            // 70,000 > 60,000, so stale.
            return Math.abs(System.currentTimeMillis() - saved) > expiryMillis;
        }

        @Override
        public void record() {
            prefs.putLongIfChanged(key, System.currentTimeMillis());
        }
    }
}
