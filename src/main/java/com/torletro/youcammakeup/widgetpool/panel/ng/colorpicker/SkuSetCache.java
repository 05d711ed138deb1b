/*
 * Keeps a process-wide cache of SKU set patterns keyed by set id. The first pattern added for an
 * id is kept, and later ones for the same id are ignored. getSkuSet and addSkuSet go through
 * withLock on one shared lock, which runs a callable under the lock and rethrows any failure
 * through ExceptionUtils.wrap.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPattern;
import com.pf.common.utility.ExceptionUtils;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SkuSetCache {

    /**
     * Values are typed Object, so findSkuSet returns only entries that are SkuSetSupportedPattern,
     * and null otherwise, including for a missing id.
     */
    public final Map<String, Object> cache = new ConcurrentHashMap<>();

    public final Lock lock = new ReentrantLock();

    public SkuSetCache() {
    }

    public static SkuSetCache getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Adapts a Runnable to the Callable<Void> shape that withLock expects.
     */
    public static Void runSynchronously(final Runnable runnable) {
        runnable.run();
        return null;
    }

    public static <T> T withLock(final Lock lock, final Callable<T> callable) {
        try {
            lock.lock();
            return callable.call();
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        } finally {
            // Released in finally, so a callable that throws still frees the lock.
            lock.unlock();
        }
    }

    public static void runWithLock(final Lock lock, final Runnable runnable) {
        withLock(
                lock,
                () -> runSynchronously(runnable)
        );
    }

    @Nullable
    public SkuSetSupportedPattern getSkuSet(final String setId) {
        return withLock(
                lock,
                () -> findSkuSet(setId)
        );
    }

    public final SkuSetSupportedPattern findSkuSet(final String setId) {
        if (cache.containsKey(setId) && cache.get(setId) instanceof SkuSetSupportedPattern) {
            return (SkuSetSupportedPattern) cache.get(setId);
        }
        return null;
    }

    public final void cacheIfAbsent(final SkuSetSupportedPattern setProto) {
        // addSkuSet runs this check and the put under the lock, so of two adds for one id the
        // first is kept.
        if (!cache.containsKey(setProto.getSkuSetId())) {
            new SkuSetSupportedPattern.Builder(setProto).build();
            cache.put(setProto.getSkuSetId(), setProto);
        }
    }

    public void addSkuSet(@NonNull final SkuSetSupportedPattern setProto) {
        // cache skuSet into internal map.
        runWithLock(
                lock,
                () -> cacheIfAbsent(setProto)
        );
    }

    public static final class SingletonHolder {

        public static final SkuSetCache INSTANCE = new SkuSetCache();

        public static SkuSetCache getInstance() {
            return INSTANCE;
        }

    }

}
