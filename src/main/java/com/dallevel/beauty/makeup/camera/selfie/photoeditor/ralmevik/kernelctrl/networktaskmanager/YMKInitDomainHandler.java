/*
 * Resolves the backend domain by calling an init API once and sharing that one future with every
 * caller. getDomain creates the future lazily under a static lock. The request first goes to a
 * primary host chosen by store, locale and country. Any failure other than a no-connection error
 * starts a race between the two other hosts. On success the response is stored and its settings
 * are applied, then the future completes with the domain carried in the response. On failure the
 * cached future is cleared so that a later call starts a new request.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.networktaskmanager;

import android.text.TextUtils;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import app.network.response.ProductListResponse;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.SettingsApplier;
import com.torletro.youcammakeup.utility.CountryParams;
import com.torletro.youcammakeup.consultation.ConsultationLogger;
import com.pf.common.checks.NonNullChecks;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.network.DomainHandler;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.LocaleConverter;
import com.torletro.youcammakeup.utility.LocaleUtils;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

public final class YMKInitDomainHandler implements DomainHandler {

    /**
     * Guards the creation and reset of pendingDomainFuture, and makes storing initResponse and
     * applying its settings a single step.
     */
    private static final Object lock = new Object();

    /**
     * Holds the last successful init response. It is null until the first success, and volatile so
     * readers on any thread see the latest write.
     */
    private static volatile ProductListResponse initResponse;

    /**
     * Stays set after success, so later calls get the same completed future without another
     * request. It is reset to null only after a failure.
     */
    private ListenableFuture<String> pendingDomainFuture;

    public static ProductListResponse getInitResponse() {
        return initResponse;
    }

    @Override
    public ListenableFuture<String> getDomain(final NetworkTaskManager.RequestSender request) {
        // Fast path without the lock; the second null check inside the lock ensures racing threads
        // create only one request.
        ListenableFuture<String> domainFuture = pendingDomainFuture;
        if (domainFuture == null) {
            synchronized (lock) {
                if (pendingDomainFuture == null) {
                    final DomainConfig domainConfig = buildDomainConfig();
                    pendingDomainFuture = createDomainRequest(request, domainConfig);
                    // With CallingThread.ANY, the callback may run on whichever thread completes
                    // the future.
                    Futures2.addCallback(pendingDomainFuture, new ResultCallback() {
                        @Override
                        public void onSuccess(final Object result) {
                            onDomainResolved((String) result);
                        }

                        @Override
                        public void onFailure(final Throwable cause) {
                            // The reset is handed to Globals.post and takes the lock when it runs,
                            // so callers can still receive the failed future until then.
                            Globals.post(resetPendingFuture());
                        }

                        private Runnable resetPendingFuture() {
                            return new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (lock) {
                                        pendingDomainFuture = null;
                                    }
                                }
                            };
                        }

                        public void onDomainResolved(final String domain) {}
                    }, CallingThread.ANY);
                }
                // Read inside the lock so that each caller gets the future created by whichever
                // thread won the race.
                domainFuture = pendingDomainFuture;
            }
        }
        return domainFuture;
    }

    /**
     * Puts the China host first if the store is China, if the locale code equals the code for
     * Locale.CHINA, or if the country code is CN in any case. Otherwise those two hosts swap
     * places. The third host is the same in both orders.
     */
    private static DomainConfig buildDomainConfig() {
        if (StoreProvider.CURRENT.isChina() ||
                TextUtils.equals(LocaleUtils.getLocaleCode(), LocaleConverter.toCode(Locale.CHINA)) ||
                "CN".equalsIgnoreCase(CountryParams.getCountryCode())) {
            return new DomainConfig(
                    "https://host-cn.backend.example",
                    "https://host-01.backend.example",
                    "https://host-02.backend.example");
        } else {
            return new DomainConfig(
                    "https://host-01.backend.example",
                    "https://host-cn.backend.example",
                    "https://host-02.backend.example");
        }
    }

    private static ListenableFuture<String> createDomainRequest(
            final NetworkTaskManager.RequestSender request,
            final DomainConfig domainConfig) {
        final SettableFuture<String> initFuture = SettableFuture.create();

        // defer builds the primary request only on subscription, and it runs on RxJava's single
        // scheduler. onErrorResumeNext swaps in the fallback path when the primary request fails.
        Single.defer(() -> initDomainRequest(domainConfig, request))
                .subscribeOn(Schedulers.single())
                .onErrorResumeNext(e -> handleDomainError(request, domainConfig, e))
                .subscribe(
                        res -> completeInitFuture(initFuture, res),
                        initFuture::setException
                );

        return initFuture;
    }

    private static SingleSource<ProductListResponse> initDomainRequest(
            final DomainConfig domainConfig,
            final NetworkTaskManager.RequestSender request) throws Exception {
        return new InitDomainRequest(domainConfig.primaryDomain).requestInit(request);
    }

    /**
     * A NoConnectionException is logged and passed on without trying other hosts. Any other error,
     * including a non-OK status, triggers the fallback race.
     */
    private static SingleSource<ProductListResponse> handleDomainError(
            final NetworkTaskManager.RequestSender request,
            final DomainConfig domainConfig,
            final Throwable cause) throws Exception {
        if (!shouldFallbackDomain(cause)) {
            ConsultationLogger.log("InitDomain", "init domain failed", cause);
            return Single.error(cause);
        }
        // The first of the fallback domains to answer wins.
        return Single.amb(Arrays.asList(
                requestWithDomain(request, domainConfig.secondaryDomain),
                requestWithDomain(request, domainConfig.tertiaryDomain)));
    }

    /**
     * State is stored and settings are applied under the lock before the future completes.
     * Callbacks on the future therefore run after the settings are in place. The value returned to
     * callers is res.getDomain(), not the host that was asked.
     */
    private static void completeInitFuture(
            final SettableFuture<String> initFuture,
            final ProductListResponse res) throws Exception {
        synchronized (lock) {
            initResponse = res;
            applyInitSettings(res);
        }
        initFuture.set(res.getDomain());
    }

    /**
     * Deferred so that each fallback host gets its own InitDomainRequest, created only when amb
     * subscribes to it.
     */
    private static Single<ProductListResponse> requestWithDomain(
            final NetworkTaskManager.RequestSender request,
            final String domain) {
        return Single.defer(new Callable<SingleSource<ProductListResponse>>() {
            @Override
            public SingleSource<ProductListResponse> call() throws Exception {
                return new InitDomainRequest(domain).requestInit(request);
            }
        });
    }

    private static boolean shouldFallbackDomain(final Throwable cause) {
        return !(cause instanceof YMKNetworkAPI.NoConnectionException);
    }

    /**
     * The feature switch is on only when the response value equals "on" in any case. For example,
     * "ON" gives true, while "off" or null gives false.
     */
    private static void applyInitSettings(final ProductListResponse res) {
        YMKNetworkAPI.setInitResponse(res);
        QuickLaunchPreferenceHelper.setLaunchConfig(res.getLaunchConfig());
        QuickLaunchPreferenceHelper.setLaunchSetting(res.getLaunchSetting());
        Globals.featureSwitchOn = "on".equalsIgnoreCase(res.getFeatureSwitch());
        SettingsApplier.apply(res.getSettings());
    }

    /**
     * All three hosts must be non-null. The primary is tried alone first, and the other two only
     * race after it fails.
     */
    private static final class DomainConfig {

        private final String primaryDomain;
        private final String secondaryDomain;
        private final String tertiaryDomain;

        private DomainConfig(
                final String primaryDomain,
                final String secondaryDomain,
                final String tertiaryDomain) {
            this.primaryDomain = NonNullChecks.checkNotNull(primaryDomain);
            this.secondaryDomain = NonNullChecks.checkNotNull(secondaryDomain);
            this.tertiaryDomain = NonNullChecks.checkNotNull(tertiaryDomain);
        }
    }

    /**
     * One instance is used per host attempt. overrideDomain and useFallbackDomain persist across
     * resubscriptions of its chain, so a retry reads the updated fields.
     */
    private static final class InitDomainRequest {

        private final String defaultDomain;

        private String overrideDomain;

        private boolean useFallbackDomain;

        private InitDomainRequest(final String domain) {
            defaultDomain = NonNullChecks.checkNotNull(domain);
        }

        /**
         * Uses the override only once the switch flag is set. If the response held no test-server
         * domain, the retry goes to the default host again.
         */
        private String getCurrentDomain() {
            if (useFallbackDomain && overrideDomain != null) {
                return overrideDomain;
            }
            return defaultDomain;
        }

        /**
         * Each attempt sends the request through the deferred source, checks the status, then
         * applies the test-server switch. Because retryWhen resubscribes from defer, every retry
         * rebuilds the request with the current domain.
         */
        Single<ProductListResponse> requestInit(final NetworkTaskManager.RequestSender request) {
            return Single.defer(new Callable<SingleSource<ProductListResponse>>() {
                @Override
                public SingleSource<ProductListResponse> call() throws Exception {
                    return requestWithCurrentDomain();
                }

                SingleSource<ProductListResponse> requestWithCurrentDomain() throws Exception {
                    ConsultationLogger.log("InitDomain", "call init api with domain " + getCurrentDomain());
                    return request.send(RequestBuilderHelper.createInitRequest(getCurrentDomain()).build());
                }
            })
                    .observeOn(Schedulers.single())
                    .map(new Function<ProductListResponse, ProductListResponse>() {
                        @Override
                        public ProductListResponse apply(final ProductListResponse response) throws Exception {
                            return checkStatus(response);
                        }

                        ProductListResponse checkStatus(final ProductListResponse response) throws Exception {
                            // A non-OK status fails the chain with StatusErrorException, which
                            // retryWhen passes on unchanged.
                            if (response.getStatus() != YMKNetworkAPI.ResponseStatus.OK) {
                                throw new YMKNetworkAPI.StatusErrorException();
                            }
                            return response;
                        }
                    }).map(new Function<ProductListResponse, ProductListResponse>() {
                        @Override
                        public ProductListResponse apply(final ProductListResponse response) throws Exception {
                            return forceSwitchTestServer(response);
                        }

                        // On the test server, retry once with the domain given in the response.
                        ProductListResponse forceSwitchTestServer(final ProductListResponse response) throws Exception {
                            // On a test server the first response is discarded to force a retry.
                            // The flag set during that retry lets the second response through, so
                            // there is at most one switch. For example, a first call to host A
                            // returns test domain T, and the second call goes to T and returns
                            // normally.
                            if (YMKNetworkAPI.isTestServer() && !useFallbackDomain) {
                                overrideDomain = response.getTestServerDomain();
                                throw new ForceSwitchTestServerException();
                            }
                            return response;
                        }
                    }).retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                        @Override
                        public Publisher<?> apply(final Flowable<Throwable> handler) throws Exception {
                            return retryOnError(handler);
                        }

                        Publisher<?> retryOnError(final Flowable<Throwable> handler) throws Exception {
                            return handler.flatMap(new Function<Throwable, Publisher<?>>() {
                                @Override
                                public Publisher<?> apply(final Throwable throwable) throws Exception {
                                    return mapRetryError(throwable);
                                }

                                Publisher<?> mapRetryError(final Throwable throwable) throws Exception {
                                    // Emitting 0 tells retryWhen to resubscribe. Returning any
                                    // other error as Flowable.error ends the chain with that
                                    // error.
                                    if (throwable instanceof ForceSwitchTestServerException) {
                                        useFallbackDomain = true;
                                        return Flowable.just(0);
                                    }
                                    return Flowable.error(throwable);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Unchecked so it can be thrown from map. It is used only as the retry signal within this
     * chain.
     */
    private static final class ForceSwitchTestServerException extends RuntimeException {
    }
}
