/*
 * Wraps a cached value and a network Single into one RxJava Single under one of three policies,
 * chosen through Strategy.request. Each policy asks a CacheHandler whether the cached value is
 * stale (getStatus().enabled), for the cached value through a future read with a blocking get(),
 * and to convert a network response into a Result. Cache reads run on Schedulers.io(), and most
 * network callbacks are moved there by observeOn, so handlers are called off the subscriber's
 * thread.
 */
package com.pf.common.utility;

import app.cache.CacheOptions;
import com.pf.common.cache.store.CacheSettings;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.annotations.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import validation.Preconditions2;

import io.reactivex.schedulers.Schedulers;

/**
 * Selects how a request combines a locally cached result with a network source. Each strategy
 * returns a Single that runs its work on Schedulers.io().
 */
public final class CacheStrategies {

    public enum Strategy {
        DELAY_ONE,
        ALWAYS_NETWORK,
        REFRESH_WHEN_EXPIRED;

        /**
         * Returns a new array on every call, in declaration order, so a caller may change it
         * without affecting other callers.
         */
        public static Strategy[] allStrategies() {
            return new Strategy[] {DELAY_ONE, ALWAYS_NETWORK, REFRESH_WHEN_EXPIRED};
        }

        /**
         * Dispatches to the static method of the same policy with the same arguments; nothing runs
         * until the returned Single is subscribed. The trailing throw is reached only for a
         * constant without a case, and it is needed because the compiler does not treat a switch
         * statement over an enum as exhaustive.
         */
        public <Result, NetworkResponse> Single<Result> request(CacheHandler<Result, NetworkResponse> handler, final Single<NetworkResponse> source) {
            switch (this) {
                case DELAY_ONE:
                    return requestDelayOne(handler, source);
                case ALWAYS_NETWORK:
                    return requestAlwaysNetwork(handler, source);
                case REFRESH_WHEN_EXPIRED:
                    return requestRefreshWhenExpired(handler, source);
            }
            throw new UnsupportedOperationException("Not supported");
        }
    }

    public interface CacheHandler<Result, NetworkResponse> {

        /**
         * Only the enabled flag is read, and true is treated as "the cached value has expired";
         * requestAlwaysNetwork never calls this.
         */
        CacheOptions getStatus();

        /**
         * Awaited with a blocking get() on an io thread; a failed or null result makes
         * requestDelayOne and requestRefreshWhenExpired fall back to the network.
         */
        ListenableFuture<Result> loadFromCache();

        /**
         * Called for each network response a strategy receives. The background refresh in
         * requestDelayOne discards the return value, so only its side effects matter there; on the
         * other paths an exception thrown here reaches the subscriber as an error.
         */
        Result transform(NetworkResponse response);

    }

    /**
     * Handlers write the three steps either under the interface's names or as getCacheMeta (or
     * getCacheSettings), getFromCache and updateCache; each name hands on to the others, so a
     * handler overrides one name of each step.
     */
    public static abstract class AbstractCacheHandler<Result, NetworkResponse> implements CacheHandler<Result, NetworkResponse> {
        @Override
        public CacheOptions getStatus() {
            // getStatus, getCacheMeta and getCacheSettings call each other in a ring, as do
            // loadFromCache with getFromCache and transform with updateCache, so a subclass that
            // overrides no member of a ring recurses until StackOverflowError on first use.
            return getCacheMeta();
        }

        @Override
        public ListenableFuture<Result> loadFromCache() {
            return getFromCache();
        }

        @Override
        public Result transform(NetworkResponse response) {
            return updateCache(response);
        }

        public CacheOptions getCacheMeta() {
            // Copies needRefresh into enabled, so a handler that overrides only getCacheSettings
            // marks the cache expired by setting needRefresh to true; a new CacheOptions is built
            // on every call.
            return new CacheOptions.CacheOptionsBuilder().setEnabled(getCacheSettings().needRefresh).build();
        }

        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder().needRefresh(getStatus().enabled).build();
        }

        public ListenableFuture<Result> getFromCache() {
            return loadFromCache();
        }

        public Result updateCache(NetworkResponse response) {
            return transform(response);
        }
    }

    /**
     * Emits the cached result and, if it has expired, refreshes it from the network in the background.
     * Falls back to the network when the cache cannot be read.
     */
    public static <Result, NetworkResponse> Single<Result> requestDelayOne(final CacheHandler<Result, NetworkResponse> handler, final Single<NetworkResponse> source) {
        // Reads the cache lazily on subscription. InterruptedException, ExecutionException and a
        // null result, which RxJava 2's fromCallable turns into NullPointerException, all become
        // errors that route the request to the network fallback below.
        Single<Result> cache = Single.fromCallable(new Callable<Result>() {

            @Override
            public Result call() throws InterruptedException, ExecutionException {
                return handler.loadFromCache().get();
            }
        });

        // The cached value is emitted whether or not it has expired. The whole chain is subscribed
        // on Schedulers.io(), so the blocking cache read never runs on the subscriber's thread.
        return cache.doOnSuccess(
                new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result cached) {
                        // Read only after the cache load succeeds; if getStatus throws here,
                        // doOnSuccess turns that into an error and the request falls back to the
                        // network instead of returning the cached value.
                        final boolean isExpired = handler.getStatus().enabled;
                        Log.debug("CacheStrategies", "requestDelayOne, doOnSuccess, isExpired:" + isExpired + ", handler:" + handler);
                        if (isExpired) {
                            // This refresh subscription is not linked to the returned Single, so
                            // disposing the request does not cancel it. Its transform result and
                            // any network error are dropped, and the subscriber still receives the
                            // stale cached value.
                            source.observeOn(Schedulers.io())
                                  .subscribe(new Consumer<NetworkResponse>() {
                                             @Override
                                             public void accept(@NonNull NetworkResponse response) {
                                                 Log.debug("CacheStrategies", "requestDelayOne, network success, handler:" + handler);
                                                 handler.transform(response);
                                             }
                                         },
                                          new Consumer<Throwable>() {
                                              @Override
                                              public void accept(@NonNull Throwable throwable) {
                                                  // ignore
                                              }
                                          }
                                );

                        }
                    }
                }
        ).onErrorResumeNext(new Function<Throwable, SingleSource<? extends Result>>() {
                // Reached when the cache read or the expiry check fails. The cache error is
                // dropped, so if the network also fails the subscriber sees only the network
                // error.
                @Override
                public SingleSource<? extends Result> apply(@NonNull final Throwable throwable) {
                    return Single.create(new SingleOnSubscribe<Result>() {
                        @Override
                        public void subscribe(@NonNull final SingleEmitter<Result> e) {
                            // setDisposable ties the network subscription to the subscriber, so
                            // disposing the request cancels the network call.
                            e.setDisposable(source.observeOn(Schedulers.io())
                                  .subscribe(new Consumer<NetworkResponse>() {
                                             @Override
                                             public void accept(@NonNull NetworkResponse response) {
                                                 Log.debug("CacheStrategies", "requestDelayOne, onErrorResumeNext, network success. handler:" + handler);
                                                 // Wrapping transform in fromCallable sends its
                                                 // exceptions, and a null result, to e.onError
                                                 // instead of throwing them out of the network
                                                 // callback.
                                                 Single.fromCallable(new Callable<Result>() {
                                                             @Override
                                                             public Result call() {
                                                                 return handler.transform(response);
                                                             }
                                                         }).subscribe(new Consumer<Result>() {
                                                                      @Override
                                                                      public void accept(@NonNull Result result) {
                                                                          e.onSuccess(result);
                                                                      }
                                                                  },
                                                                  new Consumer<Throwable>() {
                                                                      @Override
                                                                      public void accept(@NonNull Throwable throwable) {
                                                                          e.onError(throwable);
                                                                      }
                                                                  });
                                             }
                                         },
                                          new Consumer<Throwable>() {
                                              @Override
                                              public void accept(@NonNull Throwable throwable) {
                                                  Log.debug("CacheStrategies", "requestDelayOne, onErrorResumeNext, network error, handler:" + handler);
                                                  e.onError(throwable);
                                              }
                                          }
                                ));
                        }

                    });
                }
            }
        ).subscribeOn(Schedulers.io());
    }

    /**
     * Always loads from the network and transforms the response.
     */
    public static <Result, NetworkResponse> Single<Result> requestAlwaysNetwork(final CacheHandler<Result, NetworkResponse> handler, final Single<NetworkResponse> source) {
        // Follows the same path as the network fallback of requestDelayOne, but neither the cache
        // nor getStatus is consulted; the network call starts only on subscription and is
        // cancelled when the request is disposed.
        return Single.create(new SingleOnSubscribe<Result>() {
            @Override
            public void subscribe(@NonNull final SingleEmitter<Result> e) {
                e.setDisposable(source.observeOn(Schedulers.io())
                      .subscribe(new Consumer<NetworkResponse>() {
                             @Override
                             public void accept(@NonNull NetworkResponse response) {
                                 Log.debug("CacheStrategies", "requestAlwaysNetwork, onErrorResumeNext, network success. handler:" + handler);
                                 Single.fromCallable(new Callable<Result>() {
                                             @Override
                                             public Result call() {
                                                 return handler.transform(response);
                                             }
                                         }).subscribe(new Consumer<Result>() {
                                                      @Override
                                                      public void accept(@NonNull Result result) {
                                                          e.onSuccess(result);
                                                      }
                                                  },
                                                  new Consumer<Throwable>() {
                                                      @Override
                                                      public void accept(@NonNull Throwable throwable) {
                                                          e.onError(throwable);
                                                      }
                                                  });
                             }
                         },
                          new Consumer<Throwable>() {
                              @Override
                              public void accept(@NonNull Throwable throwable) {
                                  Log.debug("CacheStrategies", "requestAlwaysNetwork, onErrorResumeNext, network error, handler:" + handler);
                                  e.onError(throwable);
                              }
                          }
                ));
            }

        }).subscribeOn(Schedulers.io());
    }

    /**
     * Uses the cache unless it has expired while the network is available; otherwise loads from the network.
     */
    public static <Result, NetworkResponse> Single<Result>  requestRefreshWhenExpired(final CacheHandler<Result, NetworkResponse> handler, final Single<NetworkResponse> source) {
        return Single.fromCallable(new Callable<Result>() {

            @Override
            public Result call() throws InterruptedException, ExecutionException {
                // The expiry flag counts only while the network is available. Online with enabled
                // true, the thrown error sends the request to the network; offline with enabled
                // true, the expired cache is still returned.
                if (NetworkUtils.isNetworkAvailable()) {
                    if (handler.getStatus().enabled) {
                        throw new RuntimeException("Cache expired");
                    }
                }

                // A null cache value ends in an error, so a missing entry also goes to the
                // network.
                return Preconditions2.checkNotNull(handler.loadFromCache().get());
            }

        }).subscribeOn(Schedulers.io())
          .onErrorResumeNext(new Function<Throwable, SingleSource<? extends Result>>() {
              @Override
              public SingleSource<? extends Result> apply(@NonNull Throwable throwable) {
                  // Every upstream error lands here, including the forced expiry error and
                  // cache-read failures, and the original error is dropped. The source is
                  // subscribed from the io thread that delivered the error, and with no observeOn
                  // here transform runs on whatever thread the source emits on.
                  return source.map(new Function<NetworkResponse, Result>() {
                      @Override
                      public Result apply(@NonNull NetworkResponse response){
                          return handler.transform(response);
                      }
                  });
              }
          });
    }
}
