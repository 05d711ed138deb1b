/*
 * Resolves the production API domain for network tasks and shares one in-flight init among all
 * callers. The init requests the primary domain first and, on a retryable error, requests every
 * fallback domain in parallel, taking the first success. Each domain request checks the response
 * status and may redirect itself once to a test server. A successful response is cached and
 * applied to network, preference, promotion and analytics settings under the shared lock, and only
 * then is the returned future completed.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ApiRequests;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.UpgradePromotionHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.network.TokenProvider;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;

import app.network.response.UpgradeData;

import app.preferences.AppSettings;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import futures.FutureUtils;
import futures.TaskCallback;

import validation.Preconditions2;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import org.reactivestreams.Publisher;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;

/**
 * Task submit handler for init domain.
 */
public final class YMKInitDomainHandler implements TokenProvider {

    /**
     * Only one init runs at a time. It is shared by every caller until it fails, and then it is
     * cleared so the next fetchToken retries.
     */
    public volatile ListenableFuture<String> initFuture;
    /**
     * Holds the last successful init response, or null until one arrives. It is written under lock
     * and read without it, so it is volatile.
     */
    public static volatile UpgradeData cachedDomain;
    /**
     * Guards the creation and clearing of initFuture, and writes to the cached response together
     * with the settings applied from it.
     */
    public static final Object lock = new Object();

    @Nullable
    public static UpgradeData getCachedDomain() {
        return cachedDomain;
    }

    /** The last init response; callers also name getCachedDomain so. */
    @Nullable
    public static UpgradeData getInitResponse() {
        return getCachedDomain();
    }

    @Override
    public ListenableFuture<String> fetchToken(@NonNull NetworkTaskManager.TaskSubmitter submitter) {
        // Uses double-checked locking: the unlocked volatile read covers the common case where an
        // init already exists, and the re-read under lock stops two callers from starting two
        // inits.
        ListenableFuture<String> future = initFuture;
        if (future == null) {
            synchronized (lock) {
                future = initFuture;
                if (future == null) {
                    // The first item of the domain pair is the primary domain, and the second is
                    // the collection of fallback domains.
                    future = initFuture = initDomain(submitter, ApiDomainResolver.getApiDomains());
                    FutureUtils.addCallback(initFuture, new TaskCallback<String>() {
                        @Override
                        public void onSuccess(@Nullable String value) {
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            // Clears the failed future so that the next fetchToken starts a new
                            // init. A successful future is never cleared and keeps serving its
                            // domain.
                            synchronized (lock) {
                                initFuture = null;
                            }
                        }
                    }, CallingThread.ANY);
                }
            }
        }
        return future;
    }

    @NonNull
    public static ListenableFuture<String> initDomain(
            @NonNull NetworkTaskManager.TaskSubmitter submitter,
            @NonNull Pair<String, List<String>> domains) {
        // A SettableFuture connects the Rx chain to the ListenableFuture that callers receive.
        final SettableFuture<String> initFuture = SettableFuture.create();
        // Defer builds the primary request only on subscription, on the single-thread scheduler. A
        // failure there goes to fallbackInit, and the final success or error completes initFuture.
        Single.<UpgradeData>defer(() -> createDomainRequest(domains, submitter))
                .subscribeOn(Schedulers.single())
                .onErrorResumeNext(throwable -> fallbackInit(submitter, domains, throwable))
                .subscribe(new ConsumerSingleObserver<>(upgradeData -> completeInit(initFuture, upgradeData), initFuture::setException));
        return initFuture;
    }

    public static SingleSource<UpgradeData> createDomainRequest(Pair domains, NetworkTaskManager.TaskSubmitter submitter) {
        return new InitDomainRequest((String) domains.first).execute(submitter);
    }

    public static SingleSource<UpgradeData> fallbackInit(NetworkTaskManager.TaskSubmitter submitter, Pair domains, Throwable throwable) {
        // No-connection and cancellation errors skip the fallback domains and are passed on
        // unchanged.
        if (isRetryable(throwable)) {
            return YMKInitDomainHandler.initDomainsParallelly(submitter, (Collection) domains.second);
        }
        return Single.error(throwable);
    }

    /**
     * The response is cached and applied before the future is set. As a result, any listener that
     * runs on completion already sees cachedDomain and the applied settings.
     */
    public static void completeInit(SettableFuture initFuture, UpgradeData upgradeData) {
        synchronized (lock) {
            YMKInitDomainHandler.cachedDomain = upgradeData;
            YMKInitDomainHandler.applyDomainSettings(upgradeData);
        }
        initFuture.set(upgradeData.getProductionDomain());
    }

    public static boolean isRetryable(Throwable e) {
        return !(e instanceof YMKNetworkAPI.NoConnectionException) && !(e instanceof CancellationException);
    }

    @NonNull
    public static SingleSource<UpgradeData> initDomainsParallelly(
            @NonNull NetworkTaskManager.TaskSubmitter submitter, @NonNull Collection<String> initDomains) {
        Log.debug("InitDomain", "[initParallelly] start. initDomains=" + initDomains);
        // All domain requests start at once. With an empty collection no request starts, so the
        // returned Single neither succeeds nor fails.
        final int totalInitDomainAmount = initDomains.size();
        final AtomicBoolean successFlag = new AtomicBoolean();
        final AtomicInteger errorCount = new AtomicInteger();
        final CompositeDisposable allDomainsDisposable = new CompositeDisposable();
        final List<Throwable> allErrors = Collections.synchronizedList(new ArrayList<>());
        Log.debug("InitDomain", "[initParallelly] create single");
        Single<UpgradeData> allDomainsSingle =
                Single.<UpgradeData>create(emitter -> {
                    Log.debug("InitDomain", "[initParallelly] got emitter");
                    for (final String domain : initDomains) {
                        Log.debug("InitDomain", "[initParallelly] start init request. domain=" + domain);
                        final Disposable initDomainRequestDisposable = new InitDomainRequest(domain)
                                .execute(submitter)
                                .subscribe(upgradeData -> {
                                    Log.debug("InitDomain", "[initParallelly] onSuccess. production domain=" + upgradeData.getProductionDomain() + ", successFlag=" + successFlag.get());
                                    // Only the first success emits; later successes are ignored.
                                    if (successFlag.compareAndSet(false, true)) {
                                        Log.debug("InitDomain", "[initParallelly] emit success");
                                        emitter.onSuccess(upgradeData);
                                    }
                                }, throwable -> {
                                    Log.errorWithThrowable("InitDomain", "[initParallelly] onError", throwable);
                                    allErrors.add(throwable);
                                    final int errors = errorCount.incrementAndGet();
                                    Log.error("InitDomain", "[initParallelly] onError. errorCount=" + errors + ", totalCount=" + totalInitDomainAmount);
                                    // Errors are emitted only once every domain has failed,
                                    // wrapping all of them. For example, with three domains where
                                    // two fail and one succeeds, the count stops at 2 and success
                                    // is emitted instead.
                                    if (errors == totalInitDomainAmount) {
                                        Log.error("InitDomain", "[initParallelly] emit error");
                                        emitter.onError(new CompositeException(allErrors));
                                    }
                                });
                        Log.debug("InitDomain", "[initParallelly] add init request disposable");
                        // Each request's disposable is collected so that disposing the returned
                        // Single disposes every request still running.
                        allDomainsDisposable.add(initDomainRequestDisposable);
                    }
                    Log.debug("InitDomain", "[initParallelly] exit loop");
                }).doOnDispose(
                        allDomainsDisposable::dispose
                );
        Log.debug("InitDomain", "[initParallelly] end");
        return allDomainsSingle;
    }

    /**
     * Pushes parts of the init response into the network API, the IAP cache preference, app
     * settings (country code and ad hours), the upgrade promotion info and the analytics config.
     */
    public static void applyDomainSettings(UpgradeData upgradeData) {
        YMKNetworkAPI.setInitResponse(upgradeData);
        PreferenceHelper.setIapCacheResponse(upgradeData.getIapCacheResponse());
        AppSettings.setInitResponseCountryCode(upgradeData.getCountryCode());
        AppSettings.setInitResponseAdHours(upgradeData.getAdHours());
        UpgradePromotionHelper.setUpgradeInfo(upgradeData.getUpgradeInfo());
        CLFlurryAgentHelper.setAnalyticsConfig(upgradeData.getAnalyticsConfig());
    }

    /**
     * Makes one init request against one domain. overrideDomain and forceSwitched are per
     * instance, so a redirect to the test server affects only this request's retries.
     */
    public static final class InitDomainRequest {

        @NonNull
        public final String domain;

        public String overrideDomain;
        public boolean forceSwitched;

        public InitDomainRequest(@NonNull String domain) {
            this.domain = Preconditions2.checkNotNull(domain);
        }

        /**
         * Returns the test-server domain only after a forced switch that actually supplied a
         * domain. A null test domain leaves the original domain in use.
         */
        public final String getDomain() {
            return forceSwitched && overrideDomain != null ? overrideDomain : domain;
        }

        /**
         * Defer re-runs requestInit, and so getDomain, on every resubscription by retryWhen, which
         * sends a retry after a forced switch to overrideDomain. The status check runs before
         * handleForceSwitch.
         */
        public Single<UpgradeData> execute(@NonNull NetworkTaskManager.TaskSubmitter submitter) {
            return
                    Single
                    .<UpgradeData>defer( () -> requestInit(submitter))
                    .observeOn(Schedulers.single())
                    .map(InitDomainRequest::checkResponseStatus)
                    .map(this::handleForceSwitch)
                    .retryWhen( this::handleError);
        }

        public final SingleSource<UpgradeData> requestInit(NetworkTaskManager.TaskSubmitter submitter) {
            return
                    submitter.enqueue(
                            ApiRequests.initTask(getDomain()).build()
                    );
        }

        /**
         * A non-OK status becomes an error. retryWhen passes it on instead of retrying.
         */
        public static UpgradeData checkResponseStatus(UpgradeData upgradeData) {
            if (upgradeData.getStatus() != YMKNetworkAPI.ResponseStatus.OK) {
                throw new YMKNetworkAPI.StatusErrorException();
            }
            return upgradeData;
        }

        public final UpgradeData handleForceSwitch(UpgradeData upgradeData) {
            // Only the first response may force a switch to the test server;
            // once switched, the request is not redirected again.
            if (YMKNetworkAPI.isTestServer() && !forceSwitched) {
                overrideDomain = upgradeData.getTestServerDomain();
                // Throwing makes onRequestError set forceSwitched and resubscribe. The second
                // response then passes through, because forceSwitched is true.
                throw new ForceSwitchTestServerException();
            }
            return upgradeData;
        }

        public final Publisher handleError( Flowable errors) {
            return
                    errors.flatMap((Function<Throwable, Publisher>) this::onRequestError
                    );
        }

        /**
         * A force-switch error emits one item, which makes retryWhen resubscribe once. Any other
         * error ends the request with that error.
         */
        public final Publisher onRequestError(Throwable error) {
            if (error instanceof ForceSwitchTestServerException) {
                forceSwitched = true;
                return Flowable.just(0);
            } else {
                return Flowable.error(error);
            }
        }
    }


    /**
     * The private constructor means only code inside YMKInitDomainHandler can raise this error.
     * Only onRequestError handles it, as a retry signal rather than a failure.
     */
    public static final class ForceSwitchTestServerException extends RuntimeException {
        private ForceSwitchTestServerException() {
        }
    }
}
