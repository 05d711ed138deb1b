/*
 * Exercises CacheStrategies.Strategy.DELAY_ONE with two handlers. A PassthroughCache gets its
 * answer from the network Single. A handler with its cache enabled answers "cached" at once, while
 * the network value still reaches transform. That transform runs off the calling thread, so the
 * second test waits on a queue.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.utility.networkcache.PassthroughCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.cache.CacheOptions;
import io.reactivex.Single;

@RunWith(RobolectricTestRunner.class)
public class CacheStrategiesTest {

    @Test
    public void passthroughCacheAlwaysAnswersFromTheNetwork() {
        // blockingGet subscribes and waits; with nothing cached the network Single's "net" is the
        // expected result.
        assertEquals("net", CacheStrategies.Strategy.DELAY_ONE
                .request(new PassthroughCache<String>(), Single.just("net")).blockingGet());
    }

    @Test
    public void delayOneDeliversTheCachedValueAndRefreshesAnExpiredCache() throws Exception {
        // Collects each response passed to transform; with capacity one, a second add before the
        // poll would throw IllegalStateException.
        BlockingQueue<String> refreshed = new ArrayBlockingQueue<>(1);
        CacheStrategies.CacheHandler<String, String> handler = new CacheStrategies.AbstractCacheHandler<String, String>() {
            @Override
            public CacheOptions getStatus() {
                // Only the enabled flag is set; every other option keeps the builder's default.
                return new CacheOptions.CacheOptionsBuilder().setEnabled(true).build();
            }

            @Override
            public ListenableFuture<String> loadFromCache() {
                return Futures.immediateFuture("cached");
            }

            @Override
            public String transform(String response) {
                refreshed.add(response);
                return response;
            }
        };

        // The result comes from loadFromCache, not from the network Single that emits "fresh".
        assertEquals("cached", CacheStrategies.Strategy.DELAY_ONE.request(handler, Single.just("fresh")).blockingGet());
        // poll waits up to five seconds for the background transform; on timeout it returns null
        // and the equality fails.
        assertEquals("fresh", refreshed.poll(5, TimeUnit.SECONDS));
        // After the poll the queue must be empty, so transform was handed the network response
        // only once by this point.
        assertTrue(refreshed.isEmpty());
    }
}
