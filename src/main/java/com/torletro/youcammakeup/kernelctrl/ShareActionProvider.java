/*
 * Builds the list of share destinations for a photo or video and sends the media to the one the
 * user picks. Each ShareActionType constant knows how to find, label and launch one destination. A
 * subclass supplies the MIME type, the built-in types to offer and the package names to keep out
 * of the generic list. getShareTargets puts the available built-in targets first, then every other
 * app that accepts the send intent, sorted by label. ShareTarget.share hands a pick either to its
 * type or to a plain component intent, and ShareLookInfo with the one-thread scheduler builds the
 * look deeplinks that story shares attach when the static shareLookBuilder is set.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.utility.PointActionSetting;
import com.torletro.beautycircle.utility.PointHelper;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.EditViewActivityForIntent;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity.IbonWebViewActivity;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.clflurry.CrossPromote;
import com.torletro.youcammakeup.clflurry.CrossType;
import com.torletro.youcammakeup.clflurry.YMKResultPageEvent;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.template.MakeupVersionTable;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.ShareLookHelper;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.CameraRedirectPageUnit;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.utility.IbonManager;
import com.torletro.youcammakeup.utility.AppStoreLauncher;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.FacebookShareHelper;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.UriUtils;
import com.pf.common.utility.WeChatShare;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ResourceUtils;

import app.context.PfCommon;
import app.look.LookPostMaker;
import app.state.BeautifierCommitHelper;

import app.ui.AdLogger;

import com.pf.common.rx.ErrorHandler;
import futures.FutureConverter;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import threading.NamedThreadFactory;
import threading.ThreadChecks;
import threading.ThreadPool;

import w.dialogs.AlertDialog;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.functions.Function;

/**
 * The constructor fixes the MIME type, the type list and the excluded packages once, in final
 * fields, so store or SDK changes after construction are not seen by an existing instance.
 */
public abstract class ShareActionProvider {
    /**
     * Resolved once at class load from the system's default SMS app. MESSAGES and
     * BasicImageShareProvider both read this cached value, so a later change of the default SMS
     * app is not picked up.
     */
    public static final String smsPackageName = getDefaultSmsPackage();
    /**
     * One named worker thread; every deeplink chain subscribes on the scheduler built from it, so
     * look zipping and link building run one at a time and off the main thread.
     */
    public static final ExecutorService executor = ThreadPool.newFixedThreadPool(1, NamedThreadFactory.namedCounting("ShareActionProvider"));
    public static final Scheduler scheduler = Schedulers.from(executor);
    @Nullable
    public static ShareLookInfo.Builder shareLookBuilder = null;

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Used to seed smsPackageName during static initialization; "com.android.mms" is used whenever
     * the system reports an empty package name.
     */
    public static String getDefaultSmsPackage() {
        String pkgName = Telephony.Sms.getDefaultSmsPackage(PfCommon.getContext());
        if (StringUtils.isEmpty(pkgName)) {
            pkgName = "com.android.mms";
        }
        return pkgName;
    }

    /**
     * Each constant is one built-in destination. resolveActivity returns null when the app is
     * missing, isAvailable decides whether getAvailableTargets lists it, and share starts the
     * send. FACEBOOK_STORY and FACEBOOK_REELS complete the future they return and FACEBOOK passes
     * on the helper's future; every other constant except OTHERS returns a new, unset future.
     */
    public enum ShareActionType {
        /**
         * Has no resolvable activity, so it supplies its own bundled label and icon. It is listed
         * only after IbonManager reports the content as downloaded.
         */
        I_BON() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return null;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                startDownload(p);
                return SettableFuture.create();
            }

            @Override
            public Drawable getIcon(ShareActionProvider p) {
                return Globals.getInstance().getResources().getDrawable(R.drawable.icon_share_ibon);
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                return Globals.getInstance().getResources().getText(R.string.share_list_title_ibon);
            }

            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return IbonManager.isIbonDownloaded();
            }

            // Requires p.activity to be a BaseFragmentActivity whose busy session is a PanelView;
            // both casts throw otherwise. The subscription is registered with the activity, and
            // doFinally closes the busy panel after success, after error or after dispose.
            public final void startDownload(ShareActionProvider p) {
                BusySession session = ((BaseFragmentActivity) p.activity).showBusyIndicator();
                Disposable d = createDownloadObservable(!IbonManager.hasIbonUrl())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(session::close)
                        .subscribe(() -> openIbonPageFromCallback(p), e -> onDownloadError(p, e));

                ((BaseFragmentActivity) p.activity).addDisposable(d);

                PanelView cp = (PanelView) session;
                cp.setInteractive(true);
                // Disposing the download cancels it when the busy panel is dismissed.
                cp.setObserver(() -> {
                    d.dispose();
                    return false;
                });
            }

            // The HTML pack is fetched only when no page URL is known yet; otherwise
            // Single.just("") takes its place in the zip. Both sources must emit for the zip to
            // succeed. The whole chain fails with a TimeoutException after 30 seconds, and the
            // emitted value is dropped, so only completion or error reaches the subscriber.
            public final Completable createDownloadObservable(boolean needDownloadHtml) {
                return Single
                        .zip(
                                needDownloadHtml ? IbonManager.fetchIbonPage(IbonManager.getIbonHtmlPackUrl()) : Single.just(""),
                                IbonManager.fetchCollages(),
                                (html, collages) -> html
                        )
                        .timeout(30L, TimeUnit.SECONDS)
                        .ignoreElement();
            }

            public final void openIbonPageFromCallback(ShareActionProvider p) {
                openIbonPage(p);
            }

            // When the current image id is -7 and no beautifier session is active, the user is
            // sent to the camera page read from the activity intent instead of the web page. The
            // dismiss listener then writes the helper's image id back into StatusManager. In any
            // other state, IbonWebViewActivity opens on the download URL with the top bar hidden
            // and back set to finish.
            public final void openIbonPage(ShareActionProvider p) {
                if (StatusManager.getInstance().getImageId() == -7L
                        && !BeautifierCommitHelper.INSTANCE.getCurrentSession().isActive()) {
                    CameraRedirectPageUnit.Page page = CameraRedirectPageUnit.Page.fromIntent(p.activity.getIntent());
                    DialogInterface.OnDismissListener listener =
                            di -> StatusManager.getInstance().updateImageId(BeautifierCommitHelper.INSTANCE.getImageId(), null, true);
                    // In hair-cam mode the redirect goes through redirectWithCapturedFrame, which
                    // is given a new one-thread pool and the activity's fragment manager; other
                    // modes redirect directly.
                    if (CameraCtrl.isHairCamMode(p.activity.getIntent())) {
                        CameraRedirectPageUnit.redirectWithCapturedFrame(page, p.activity,
                                new ThreadPool(1, 1,
                                        0L, TimeUnit.SECONDS,
                                        new LinkedBlockingQueue<>(),
                                        NamedThreadFactory.named("ShareActionProvider"),
                                        new ThreadPoolExecutor.DiscardPolicy(),
                                        ((FragmentActivity) p.activity).getSupportFragmentManager()),
                                true,
                                listener);
                    } else {
                        CameraRedirectPageUnit.redirectToPage(page, p.activity, listener);
                    }
                } else {
                    com.pf.common.utility.Log.debug("ShareActionProvider", "start IbonWebViewActivity.");
                    Intent i = new Intent(p.activity, IbonWebViewActivity.class)
                            .putExtra(p.activity.getResources().getString(R.string.BACK_TARGET_FINISH),
                                    true)
                            .putExtra("HideTopBar", true)
                            .putExtra("RedirectUrl", IbonManager.getIbonDownloadUrl());
                    p.activity.startActivity(i);
                }
            }

            public final void onDownloadError(ShareActionProvider p, Throwable e) {
                showNetworkErrorDialog(p, e);
            }

            // A dialog appears only for a timeout or when no network is available. Other errors
            // are only logged, and the user sees no message.
            public final void showNetworkErrorDialog(ShareActionProvider p, Throwable e) {
                if (e instanceof TimeoutException || !YMKNetworkAPI.isNetworkAvailable()) {
                    new AlertDialog.ThemedBuilder(p.activity)
                            .setNoTitleStyle()
                            .setMessage(R.string.bc_error_network_off)
                            .setPositiveButton(R.string.dialog_Ok, null)
                            .show();
                }
                Log.e("ShareActionProvider", "onDownloadFailed", e);
            }
        },
        /**
         * Listed whenever FacebookShareHelper says it can show its share dialog, without checking
         * the package. share hands the uris to that helper and returns the helper's future, and
         * ShareTarget.share records no point action for this type.
         */
        FACEBOOK() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        "com.facebook.katana",
                        Intent.ACTION_SEND,
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType
                );
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                return FacebookShareHelper.shareToFacebook(p.activity, p, uris);
            }


            // Adds the beta marker when the configured provider authority is a suffix of the fixed
            // beta string. Example: an authority resource of "no.facebook" makes endsWith true and
            // the label gets " (malfunction on beta)"; an authority that is not such a suffix gets
            // the empty default.
            @Override
            public String getSuffix() {
                if ("com.torletro.youcammakeupbeta.no.facebook".
                        endsWith(Globals.getInstance().getResources().getString(R.string.share_facebook_provider_authorities))) {
                   return " (malfunction on beta)";
                }
                return super.getSuffix();
            }

            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return FacebookShareHelper.canShowShareDialog();
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                return Globals.getInstance().getText(R.string.share_Facebook)
                        + getSuffix();
            }

            @Override
            public Drawable getIcon(ShareActionProvider p) {
                return Globals.getInstance().getResources().getDrawable(R.drawable.icon_share_fb);
            }
        },
        /**
         * Listed only when the package is enabled and one of its activities accepts the
         * add-to-story action for the provider's MIME type.
         */
        FACEBOOK_STORY() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        "com.facebook.katana",
                        "com.facebook.stories.ADD_TO_STORY",
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType
                );
            }

            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return PackageUtils.isPackageEnabled(Globals.getInstance(), "com.facebook.katana") &&
                    resolveActivity(p) != null;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            // Only the first uri is used. The future is set as soon as preparation starts, before
            // the deeplink is ready or the story activity is launched, so success means only that
            // the request was started. An empty list fails the future with
            // IllegalArgumentException instead.
            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                SettableFuture<Object> future = SettableFuture.create();
                if (CollectionUtils.isCollectionEmpty(uris)) {
                    future.setException(new IllegalArgumentException());
                }
                else {
                    prepareFacebookStory(p, UriUtils.toContentUri(uris.get(0)), p.mimeType);
                    future.set(new Object());
                }
                return future;
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                return Globals.getInstance().getText(R.string.share_Facebook_Stories)
                        + getSuffix();
            }

            @Override
            public String getSuffix() {
                if ("com.torletro.youcammakeupbeta.no.facebook".
                        endsWith(Globals.getInstance().getResources().getString(R.string.share_facebook_provider_authorities))) {
                    return " (malfunction on beta)";
                }
                return super.getSuffix();
            }

            @Override
            public Drawable getIcon(ShareActionProvider p) {
                return Globals.getInstance().getResources().getDrawable(R.drawable.icon_share_fb);
            }

            // Requires a BaseFragmentActivity. A look deeplink (lookId "FB", source id
            // "ymkfbstory") is built only for images while shareLookBuilder is set; otherwise an
            // empty URL is passed on at once. Each shareLookBuilder.build() call captures the
            // builder's makeup state at that moment.
            public final void prepareFacebookStory(ShareActionProvider p, Uri uri, String mimeType) {
                BaseFragmentActivity activity = ((BaseFragmentActivity)p.activity);
                BusySession session = activity.showBusyIndicator();

                Single<String> signal;
                if (shareLookBuilder != null && "image/*".equals(mimeType)) {
                    signal = ShareLookInfo.createDeeplinkObservable(activity, shareLookBuilder.build(), "FB", "ymkfbstory");
                }
                else {
                    signal = Single.just("");
                }

                // The busy session closes on both success and error. Errors are passed to
                // ErrorHandler.DEFAULT, so no story is sent in that case.
                activity.addDisposable(
                        signal
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(session::close)
                                .subscribe(
                                        url -> shareFacebookStoryWithUrl(p, activity, uri, mimeType, url),
                                        ErrorHandler.DEFAULT)
                );
            }

            // The deeplink arrives asynchronously, so availability is checked again at delivery.
            // If the app is no longer enabled or resolvable, nothing is sent and no message is
            // shown.
            public final void shareFacebookStoryWithUrl(ShareActionProvider p, BaseFragmentActivity activity, Uri uri, String mimeType, String url) {
                AdLogger.log(url);
                if (isAvailable(p)) {
                    sendFacebookStory(activity, uri, mimeType, url);
                }
            }

            // The content_url extra is set even when the URL is empty. The flag grants the
            // receiving app read access to the content uri.
            public final void sendFacebookStory(Activity activity, Uri uri, String mimeType, String url) {
                Intent intent = new Intent("com.facebook.stories.ADD_TO_STORY");
                intent.setDataAndType(uri, mimeType);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("com.facebook.platform.extra.APPLICATION_ID",
                        Globals.getInstance().getString(R.string.share_facebook_app_id));
                intent.putExtra("content_url", url);

                activity.startActivity(intent);
            }
        },
        /**
         * Listed whenever some activity accepts the reel action for the MIME type. prepare sends a
         * REELS result-page event before every share.
         */
        FACEBOOK_REELS() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        "com.facebook.katana",
                        "com.facebook.reels.SHARE_TO_REEL",
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType);
            }

            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return resolveActivity(p) != null;
            }

            @Override
            public void prepare(ShareActionProvider p) {
                new YMKResultPageEvent(YMKResultPageEvent.Operation.REELS, false).send();
            }

            // Only the first uri is used, and it must map to a file path; otherwise requireNonNull
            // throws a NullPointerException out of share. An empty list returns a future that has
            // already failed with IllegalArgumentException.
            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                SettableFuture<Object> future = SettableFuture.create();
                if (CollectionUtils.isCollectionEmpty(uris)) {
                    future.setException(new IllegalArgumentException());
                    return future;
                }
                if (PackageUtils.isBetaBuild(Globals.getInstance())) {
                    AdLogger.log("Facebook is malfunction on beta build. Because Facebook provider ID is conflicted with release build.");
                    future.setException(new IllegalArgumentException());
                }
                Uri uri = uris.get(0);
                String path = UriUtils.getFilePath(uri);
                Objects.requireNonNull(path);
                if (!new File(path).exists()) {
                    AdLogger.log("2131820585 path=" + path);
                    future.setException(new IllegalArgumentException());
                }

                sendFacebookReel(p.activity, UriUtils.toContentUri(uri), p.mimeType);
                future.set(new Object());

                return future;
            }

            // The intent is started only if some activity resolves it. Any failure while building
            // or starting it is logged rather than thrown, so the caller sees no error.
            public final void sendFacebookReel(Activity activity, Uri uri, String mimeType) {
                try {
                    Intent intent = new Intent("com.facebook.reels.SHARE_TO_REEL");
                    intent.putExtra("com.facebook.platform.extra.APPLICATION_ID", ResourceUtils.getString(R.string.share_facebook_app_id));
                    intent.setDataAndType(uri, mimeType);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                        activity.startActivity(intent);
                    }
                } catch (Throwable e) {
                    Log.e("ShareActionProvider", "intentToFBReel failed.", e);
                }
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                return Globals.getInstance().getText(R.string.share_facebook_reels);
            }

            @Override
            public Drawable getIcon(ShareActionProvider p) {
                return ResourceUtils.getDrawable(R.drawable.btn_ymk_fbreel);
            }
        },
        /**
         * Same pattern as INSTAGRAM, LINE and TWITTER: listed when the package is enabled and has
         * a matching send activity, then shared through the component intent built by
         * shareToActivity.
         */
        WHATS_APP() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        "com.whatsapp",
                        Intent.ACTION_SEND,
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType
                );
            }

            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return PackageUtils.isPackageEnabled(Globals.getInstance(), "com.whatsapp") &&
                        resolveActivity(p) != null;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            // resolveActivity runs again at share time. shareToActivity reads the result's package
            // name directly, so it must be non-null when this is called.
            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                p.shareToActivity(resolveActivity(p), uris);
                return SettableFuture.create();
            }
        },
        /**
         * Targets the feed action rather than a plain send; the label and icon come from the
         * resolved activity through the enum defaults.
         */
        INSTAGRAM() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        "com.instagram.android",
                        "com.instagram.share.ADD_TO_FEED",
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType
                );
            }

            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return PackageUtils.isPackageEnabled(Globals.getInstance(), "com.instagram.android") &&
                        resolveActivity(p) != null;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                p.shareToActivity(resolveActivity(p), uris);
                return SettableFuture.create();
            }
        },
        /**
         * Listed whenever an activity accepts the story action, without the enabled check the feed
         * entry uses. The label is a bundled string, and the icon comes from the resolved
         * activity.
         */
        INSTAGRAM_STORIES() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        "com.instagram.android",
                        "com.instagram.share.ADD_TO_STORY",
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType
                );
            }

            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return resolveActivity(p) != null;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            // Exactly one uri is required; any other count returns without sharing, and a null uri
            // or an empty path also does nothing. The file may exist at the uri's own path or at
            // the path UriUtils derives from it. If neither exists, a toast shows the missing
            // path. The returned future is never set.
            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                SettableFuture<Object> future = SettableFuture.create();
                if (uris.size() != 1) {
                    return future;
                }
                Uri uri = uris.get(0);
                if ((uri != null) && (!TextUtils.isEmpty(uri.getPath()))) {
                    File file = new File(uri.getPath());
                    File originFile = new File(UriUtils.getFilePath(uri));
                    if (file.exists() || originFile.exists()) {
                        startInstagramStoryShare(p.activity, uri, p.mimeType);
                    } else {
                        ToastUtils.showToastMessageDefaultGravity(PfCommon.getContext().getString(R.string.Message_Dialog_File_Not_Found) + " path=" + uri.getPath());
                    }

                }
                return future;
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                return ResourceUtils.getString(R.string.share_instagram_stories);
            }
        },
        /**
         * Listed on resolution alone, with no enabled check, and shared through the generic
         * component intent.
         */
        TIKTOK() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        "com.ss.android.ugc.trill",
                        Intent.ACTION_SEND,
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType
                );
            }

            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return resolveActivity(p) != null;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                p.shareToActivity(resolveActivity(p), uris);
                return SettableFuture.create();
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                return ResourceUtils.getString(R.string.share_tiktok);
            }
        },
        /**
         * Delegates to WeChatShare. WECHAT shares to friends and WECHAT_MOMENT shares to the
         * timeline; both resolve the same send activity.
         */
        WECHAT() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        "com.tencent.mm",
                        Intent.ACTION_SEND,
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType
                );
            }

            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return PackageUtils.isPackageEnabled(Globals.getInstance(), "com.tencent.mm") &&
                        resolveActivity(p) != null;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                WeChatShare.shareToFriends(p, uris);
                return SettableFuture.create();
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                return Globals.getInstance().getText(R.string.share_wechat);
            }
        },
        WECHAT_MOMENT() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        "com.tencent.mm",
                        Intent.ACTION_SEND,
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType
                );
            }

            // Availability mirrors WECHAT, so both entries appear or disappear together.
            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return WECHAT.isAvailable(p);
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                WeChatShare.shareToTimeline(p, uris);
                return SettableFuture.create();
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                return Globals.getInstance().getText(R.string.share_Wechat_Moment);
            }

            @Override
            public Drawable getIcon(ShareActionProvider p) {
                return Globals.getInstance().getResources().getDrawable(R.drawable.icon_share_wechat_moment);
            }
        },
        LINE() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        "jp.naver.line.android",
                        Intent.ACTION_SEND,
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType
                );
            }

            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return PackageUtils.isPackageEnabled(Globals.getInstance(), "jp.naver.line.android") &&
                        resolveActivity(p) != null;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                p.shareToActivity(resolveActivity(p), uris);
                return SettableFuture.create();
            }
        },
        /**
         * Tries the "com.torletro.U" package first, then "com.torletro.U_beta".
         */
        U() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                ActivityInfo activityInfo = PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        "com.torletro.U",
                        Intent.ACTION_SEND,
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType
                );

                if (activityInfo == null) {
                    activityInfo = PackageUtils.resolveActivityWithType(
                            Globals.getInstance().getPackageManager(),
                            "com.torletro.U_beta",
                            Intent.ACTION_SEND,
                            Intent.CATEGORY_DEFAULT,
                            p.mimeType
                    );
                }

                return activityInfo;
            }

            // Always listed. When neither package resolves, share opens the store page instead of
            // sending.
            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return true;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            // Builds its own explicit send intent rather than using shareWithComponent. Only the
            // first uri is attached, converted to a content uri with a read grant, and only when
            // the list is non-empty; a "ProductName" extra is added. When nothing resolves, the
            // store page for the release package opens.
            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                ActivityInfo ai = resolveActivity(p);
                if (ai != null) {
                    String packageName = ai.packageName;
                    String className = ai.name;

                    Intent i = new Intent();
                    i.setClassName(packageName, className);
                    i.setType(p.mimeType);
                    i.setAction(Intent.ACTION_SEND);
                    if (uris != null && !uris.isEmpty()) {
                        i.putExtra(Intent.EXTRA_STREAM, UriUtils.toContentUri(uris.get(0)))
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    i.putExtra("ProductName", "YouCamPerfect");   //youcamu Product name
                    p.activity.startActivity(i);
                } else {
                    AppStoreLauncher.launch(p.activity, "com.torletro.U", "ymk", "share");
                }

                return SettableFuture.create();
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                return Globals.getInstance().getText(R.string.share_list_title_U);
            }

            @Override
            public Drawable getIcon(ShareActionProvider p) {
                // Prefers the installed app's own icon, whichever of the two packages resolved,
                // and falls back to the bundled icon.
                PackageItemInfo packageItemInfo = resolveActivity(p);
                if (packageItemInfo != null) {
                    return packageItemInfo.loadIcon(Globals.getInstance().getPackageManager());
                } else {
                    return Globals.getInstance().getResources().getDrawable(R.drawable.icon_share_u);
                }
            }
        },
        YOU_CAM_PERFECT_EDIT() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivity(
                        Globals.getInstance().getPackageManager(),
                        PackageUtils.getYcpPackageName(),
                        "com.torletro.action.EDIT",
                        Intent.CATEGORY_DEFAULT
                );
            }

            // Because this returns false, getAvailableTargets never lists this type, even though
            // ImageShareProvider includes it; share still works if it is called directly.
            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return false;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            // Sends through shareWithComponentTracked with the YMK_RESULT_PAGE cross type instead
            // of the YMK_SHARE default. When the edit action does not resolve, the store page
            // opens instead.
            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                ActivityInfo activityInfo = resolveActivity(p);
                if (activityInfo == null) {
                    AppStoreLauncher.launch(p.activity, PackageUtils.getYcpPackageName(),
                            "ymk",
                            "share");
                } else {
                    p.shareWithComponentTracked(activityInfo.packageName,
                            activityInfo.name,
                            p.mimeType,
                            uris,
                            CrossType.YMK_RESULT_PAGE);
                }

                return SettableFuture.create();
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                return Globals.getInstance().getText(R.string.share_ycp_edit);
            }

            @Override
            public Drawable getIcon(ShareActionProvider p) {
                return Globals.getInstance().getResources().getDrawable(R.drawable.btn_share_ycp_edit_n);
            }
        },
        YOU_CAM_ENHANCE() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivity(
                        Globals.getInstance().getPackageManager(),
                        PackageUtils.getYcePackageName(),
                        Intent.ACTION_SEND,
                        Intent.CATEGORY_DEFAULT
                );
            }

            // Never listed, and none of the providers below include it in their type lists; share
            // can still be called directly.
            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return false;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                String targetPackage = PackageUtils.getYcePackageName();
                boolean isInstalled = PackageUtils.isPackageEnabled(PfCommon.getContext(), targetPackage);
                if (!isInstalled) {
                    AppStoreLauncher.launch(p.activity, PackageUtils.getYcePackageName(),
                            "ymk",
                            "share");
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(targetPackage);
                    final Uri router = Uri.parse("yce://action/launcher");
                    Log.d("ShareActionProvider", router.toString());
                    intent.setData(router);

                    try {
                        p.activity.startActivity(intent);
                    } catch (Throwable e) {
                        AppStoreLauncher.launch(p.activity, targetPackage,
                                CrossPromote.UtmSource.YMK.getValue(),
                                CrossPromote.UtmCampaign.YMK_CARD.getValue());
                    }
                }

                return SettableFuture.create();
            }
        },
        YOU_CAM_PERFECT_COLLAGE() {

            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivity(
                        Globals.getInstance().getPackageManager(),
                        PackageUtils.getYcpPackageName(),
                        "com.torletro.action.COLLAGE",
                        Intent.CATEGORY_DEFAULT
                );
            }

            // Hidden when there is no provider or when the host activity is an
            // EditViewActivityForIntent. Otherwise it is listed even if the collage app is
            // missing, because share then opens the store.
            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return p != null &&
                        !(p.activity instanceof EditViewActivityForIntent);
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                ActivityInfo activityInfo = resolveActivity(p);
                if (activityInfo == null) {
                    AppStoreLauncher.launch(p.activity, PackageUtils.getYcpPackageName(),
                            "ymk",
                            "share");
                } else {
                    p.shareWithComponent(activityInfo.packageName, activityInfo.name, p.mimeType, uris);
                }

                return SettableFuture.create();
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                return Globals.getInstance().getText(R.string.share_ycp_collage);
            }

            @Override
            public Drawable getIcon(ShareActionProvider p) {
                return Globals.getInstance().getResources().getDrawable(R.drawable.btn_share_ycp_collage_n);
            }
        },
        TWITTER() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        "com.twitter.android",
                        Intent.ACTION_SEND,
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType
                );
            }

            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return PackageUtils.isPackageEnabled(Globals.getInstance(), "com.twitter.android") &&
                        resolveActivity(p) != null;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                p.shareToActivity(resolveActivity(p), uris);
                return SettableFuture.create();
            }
        },
        EMAIL() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return findEmailActivity();
            }

            // Requires a mailto handler whose package is also enabled.
            @Override
            public boolean isAvailable(ShareActionProvider p) {
                ActivityInfo ai = resolveActivity(p);
                return ai != null &&
                        PackageUtils.isPackageEnabled(Globals.getInstance(), ai.packageName);
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            // Subject and body come from the EMAIL_SUBJECT and EMAIL_CONTENT query parameters of
            // the first uri, which is also attached as the stream. Newlines in the body become <br
            // />, and Html.fromHtml turns the result back into plain text, so "a\nb" arrives as
            // two lines and any markup in the content is interpreted. The uri list must be
            // non-empty and a mail app must resolve, or this throws.
            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {

                Uri uri = uris.get(0);
                String subject = uri.getQueryParameter("EMAIL_SUBJECT");
                String content = uri.getQueryParameter("EMAIL_CONTENT");
                String[] addresses = {""};

                ActivityInfo ai = resolveActivity(p);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClassName(ai.packageName, ai.name);
                intent.setData(Uri.parse("mailto:"));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                intent.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(subject) ? "" : subject);
                String htmlString = StringUtils.isEmpty(content) ? "" : content.replace("\n", "<br />");
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlString).toString());
                // The stream is the normalized uri as given, not first converted to a content uri
                // the way the component path does.
                intent.putExtra(Intent.EXTRA_STREAM, UriUtils.normalize(uri));
                // CLEAR_TASK together with NEW_TASK clears any existing task of the mail activity
                // before starting it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                p.activity.startActivity(intent);

                return SettableFuture.create();
            }

            // Takes the first activity the package manager returns for a mailto SENDTO intent;
            // returns null when the manager is missing or nothing matches.
            public final ActivityInfo findEmailActivity() {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                PackageManager pm = Globals.getInstance().getPackageManager();
                if (pm != null) {
                    List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
                    if (!CollectionUtils.isCollectionEmpty(list)) {
                        return list.get(0).activityInfo;
                    }
                }
                return null;
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                return "Email";
            }
        },
        MESSAGES() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                return PackageUtils.resolveActivityWithType(
                        Globals.getInstance().getPackageManager(),
                        smsPackageName,
                        Intent.ACTION_SEND,
                        Intent.CATEGORY_DEFAULT,
                        p.mimeType
                );
            }

            // Checks the package cached in smsPackageName at class load, not the current default
            // SMS app.
            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return PackageUtils.isPackageEnabled(Globals.getInstance(), smsPackageName) &&
                        resolveActivity(p) != null;
            }

            @Override
            public void prepare(ShareActionProvider p) {

            }

            // Reads subject and body from the first uri's query parameters the same way EMAIL
            // does, but puts them in the SMS extras "address", "subject" and "sms_body". The class
            // comes from the resolved activity and the package from smsPackageName. Requires a
            // non-empty list and a resolvable activity.
            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                ActivityInfo ai = resolveActivity(p);

                Uri uri = uris.get(0);
                String address = "";
                String subject = uri.getQueryParameter("EMAIL_SUBJECT");
                String content = uri.getQueryParameter("EMAIL_CONTENT");

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClassName(smsPackageName, ai.name);
                intent.setType(p.mimeType);
                intent.putExtra("address", address);
                intent.putExtra("subject", TextUtils.isEmpty(subject) ? "" : subject);
                String htmlString = StringUtils.isEmpty(content) ? "" : content.replace("\n", "<br />");
                intent.putExtra("sms_body", Html.fromHtml(htmlString).toString());
                intent.putExtra(Intent.EXTRA_STREAM, UriUtils.normalize(uri));

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                p.activity.startActivity(intent);

                return SettableFuture.create();
            }
        },
        /**
         * Marks apps found by intent query. Every method except isAvailable throws, so ShareTarget
         * handles OTHERS itself for icon, title and share, and it never reaches prepareAndShare.
         * Its false availability keeps it out of getAvailableTargets.
         */
        OTHERS() {
            @Override
            public ActivityInfo resolveActivity(ShareActionProvider p) {
                throw new UnsupportedOperationException("OTHERS type is not support this function");
            }

            @Override
            public boolean isAvailable(ShareActionProvider p) {
                return false;
            }

            @Override
            public void prepare(ShareActionProvider p) {
                throw new UnsupportedOperationException("OTHERS type is not support this function");
            }

            @Override
            public ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris) {
                throw new UnsupportedOperationException("OTHERS type is not support this function");
            }

            @Override
            public CharSequence getLabel(ShareActionProvider p) {
                throw new UnsupportedOperationException("OTHERS type is not support this function");
            }

            @Override
            public Drawable getIcon(ShareActionProvider p) {
                throw new UnsupportedOperationException("OTHERS type is not support this function");
            }

        };

        /**
         * Returns a new array on each call, holding every constant in declaration order; the
         * providers below build their own lists instead.
         */
        public static ShareActionType[] getDefaultOrder(){
            return new ShareActionType[] {
                    I_BON,
                    FACEBOOK,
                    FACEBOOK_STORY,
                    FACEBOOK_REELS,
                    WHATS_APP,
                    INSTAGRAM,
                    INSTAGRAM_STORIES,
                    TIKTOK,
                    WECHAT,
                    WECHAT_MOMENT,
                    LINE,
                    U,
                    YOU_CAM_PERFECT_EDIT,
                    YOU_CAM_ENHANCE,
                    YOU_CAM_PERFECT_COLLAGE,
                    TWITTER,
                    EMAIL,
                    MESSAGES,
                    OTHERS
            };
        }

        /**
         * @return null if the target app is not found.
         */
        public abstract ActivityInfo resolveActivity(ShareActionProvider p);

        /**
         * Decides whether getAvailableTargets creates a ShareTarget for this type; many
         * implementations resolve the activity again on every call.
         */
        public abstract boolean isAvailable(ShareActionProvider p);

        public abstract void prepare(ShareActionProvider p);

        public abstract ListenableFuture<?> share(ShareActionProvider p, List<Uri> uris);

        /**
         * prepare always runs before share. Only FACEBOOK_REELS does work in prepare, and OTHERS
         * throws from it.
         */
        public final ListenableFuture<?> prepareAndShare(ShareActionProvider p, List<Uri> uris) {
            prepare(p);
            return share(p, uris);
        }

        /**
         * Text appended to labels. Only the two Facebook types override it, and only their labels
         * read it.
         */
        public String getSuffix() {
            return "";
        }

        /**
         * The default label and icon come from the resolved activity and are null when nothing
         * resolves; this is why types without an activity, such as I_BON, supply their own.
         */
        public CharSequence getLabel(ShareActionProvider p) {
            ActivityInfo resolveInfo = resolveActivity(p);
            return (resolveInfo != null) ? resolveInfo.loadLabel(Globals.getInstance().getPackageManager()) : null;
        }

        public Drawable getIcon(ShareActionProvider p) {
            ActivityInfo resolveInfo = resolveActivity(p);
            return (resolveInfo != null) ? resolveInfo.loadIcon(Globals.getInstance().getPackageManager()) : null;
        }
    }

    /**
     * PRIMARY strength ignores case and accents, so "line" and "Line" compare equal, and order
     * follows the default locale's alphabet. Labels must be non-null; getShareTargets sorts only
     * OTHERS targets, each of which gets a label from loadLabel.
     */
    public static class LabelComparator implements Comparator<ShareTarget> {
        public final Collator collator;

        public LabelComparator() {
            collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
        }

        private static CharSequence labelOf(ShareTarget t) {
            return t.label;
        }

        @Override
        public final int compare(ShareTarget lhs, ShareTarget rhs) {
            CharSequence l = labelOf(lhs);
            CharSequence r = labelOf(rhs);
            return collator.compare(l.toString(), r.toString());
        }

    }

    /**
     * An inner class, so each target keeps its provider for type labels and icons. Built-in
     * targets use the second constructor and leave resolveInfo and label null; their activityInfo
     * may also be null, as for I_BON.
     */
    public final class ShareTarget {
        public final ActivityInfo activityInfo;
        public final ShareActionType type;
        public ResolveInfo resolveInfo;
        public CharSequence label;

        public ShareTarget(ResolveInfo resolveInfo, ShareActionType type, CharSequence label) {
            this.resolveInfo = resolveInfo;
            activityInfo = resolveInfo.activityInfo;
            this.type = type;
            this.label = label;
        }

        public ShareTarget(ActivityInfo activityInfo, ShareActionType type) {
            this.activityInfo = activityInfo;
            this.type = type;
        }

        /**
         * OTHERS targets draw their own activity's icon; other targets ask their type, which may
         * resolve the activity again.
         */
        public Drawable getIcon() {
            if (type == ShareActionType.OTHERS) {
                return activityInfo.loadIcon(Globals.getInstance().getPackageManager());
            }
            return type.getIcon(ShareActionProvider.this);
        }

        /**
         * OTHERS targets use the label loaded at query time. Built-in targets ask their type on
         * every call, so labels reflect current resources and suffixes.
         */
        public CharSequence getTitle() {
            if (type == ShareActionType.OTHERS) {
                return label;
            }
            return type.getLabel(ShareActionProvider.this);
        }

        public boolean isType(ShareActionType type) {
            return this.type == type;
        }

        /**
         * Only OTHERS targets that have an activity are checked. Every built-in target reports
         * true, whatever the state of the app.
         */
        public boolean isInstalled() {
            if (type == ShareActionType.OTHERS) {
                if (activityInfo != null) {
                    return PackageUtils.isPackageEnabled(Globals.getInstance(), activityInfo.packageName);
                }
            }
            return true;
        }

        /**
         * OTHERS targets get a component intent and a future that is already set to null; built-in
         * types go through prepareAndShare. A SharePhoto point action is recorded for every target
         * except FACEBOOK. The p argument, not the enclosing provider, does the sending.
         */
        public final Future<?> share(ShareActionProvider p, List<Uri> uris) {
            if (type == ShareActionType.OTHERS) {
                p.shareToActivity(activityInfo, uris);
                SettableFuture<Object> f = SettableFuture.create();
                f.set(null);
                PointHelper.INSTANCE.recordAction(PointActionSetting.SharePhoto, System.currentTimeMillis(), false);
                return f;
            } else {
                if (type != ShareActionType.FACEBOOK) {
                    PointHelper.INSTANCE.recordAction(PointActionSetting.SharePhoto, System.currentTimeMillis(), false);
                }
                return type.prepareAndShare(p, uris);
            }
        }

    }

    public static void startInstagramStoryShare(Activity activity, Uri uri, String mimeType) {
        shareInstagramStory(activity, uri, mimeType);
    }

    /**
     * Follows the same steps as prepareFacebookStory. It requires a BaseFragmentActivity, builds a
     * deeplink with lookId "ig_stories" only for images while shareLookBuilder is set, and closes
     * the busy indicator on any outcome. On error only a debug log is written, and the story
     * activity is not started.
     */
    public static void shareInstagramStory(Activity activity, Uri uri, String mimeType) {
        BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
        BusySession session = baseFragmentActivity.showBusyIndicator();
        Single<String> single;
        if (shareLookBuilder != null && "image/*".equals(mimeType)) {
            single = ShareLookInfo.createDeeplinkObservable(activity, shareLookBuilder.build(), "ig_stories", "");
        } else {
            single = Single.just("");
        }
        baseFragmentActivity.addDisposable(
            single.observeOn(AndroidSchedulers.mainThread())
                .doFinally(session::close)
                .subscribe(
                    deeplink -> launchInstagramStory(uri, mimeType, activity, deeplink),
                    ShareActionProvider::logShareError
                )
        );
    }

    /**
     * Unlike sendFacebookStory, this leaves out the content_url extra when the deeplink is empty.
     * The uri is converted to a content uri, and the activity is started for a result with request
     * code 0.
     */
    public static void launchInstagramStory(Uri uri, String mimeType, Activity activity, String deeplink) {
        uri = UriUtils.toContentUri(uri);
        Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);
        if (!TextUtils.isEmpty(deeplink)) {
            AdLogger.log(deeplink);
            intent.putExtra("content_url", deeplink);
        }
        activity.startActivityForResult(intent, 0);
    }

    public static void logShareError(Throwable error) {
        Log.d("ShareActionProvider", "Something wrong happened, throwable: " + error);

    }

    /**
     * Host activity for every launch and dialog; several types cast it to BaseFragmentActivity or
     * FragmentActivity.
     */
    public final Activity activity;
    public final String mimeType;
    /**
     * Built-in types in display order, as chosen by the subclass; getAvailableTargets filters them
     * by availability.
     */
    public final List<ShareActionType> shareTypes;
    /**
     * Packages to keep out of the generic list; getShareTargets excludes only the array it is
     * passed, not this field directly.
     */
    public final String[] packageNames;

    /**
     * The constructor calls the three abstract methods while the subclass is still being built, so
     * overrides must not read subclass fields. The subclasses below use only constants, static
     * state and methods that read no fields.
     */
    public ShareActionProvider(Activity activity) {
        this.activity = activity;
        this.mimeType = getMimeType();
        this.shareTypes = createShareTypes();
        this.packageNames = getTargetPackages();
    }

    public String[] getPackageNames() {
        return packageNames;
    }

    public abstract String getMimeType();

    public abstract String[] getTargetPackages();

    public abstract List<ShareActionType> createShareTypes();

    /**
     * count picks the action: more than one item, for example 3, queries ACTION_SEND_MULTIPLE,
     * while 0 or 1 queries ACTION_SEND. The result lists the available built-in targets in
     * shareTypes order, then the other matching activities sorted by label. An app with several
     * matching activities contributes one OTHERS target per activity.
     */
    public List<ShareTarget> getShareTargets(int count, String[] packages) {
        Intent shareIntent = new Intent();
        shareIntent.setType(mimeType);

        if (count > 1) {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        } else {
            shareIntent.setAction(Intent.ACTION_SEND);
        }

        PackageManager packageManager = Globals.getInstance().getPackageManager();
        List<ResolveInfo> allActivities = packageManager.queryIntentActivities(
                shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        List<ShareTarget> otherActivityItems = new ArrayList<>();
        // The built-in list is created first and the generic entries are appended to it, so
        // built-in targets lead the result.
        List<ShareTarget> shareTargets = getAvailableTargets();

        if (!allActivities.isEmpty()) {
            // Add only activities which are not in hardcoded array.
            for (ResolveInfo resolveInfo : allActivities) {
                // Both sides are lowercased with Locale.US, so a packages entry of "Com.WhatsApp"
                // excludes "com.whatsapp" and the match does not depend on the device locale.
                String packageName = resolveInfo.activityInfo.packageName.toLowerCase(Locale.US);
                boolean isHardcoded = false;
                for (String hardcodePackage : packages) {
                    if (packageName.equals(hardcodePackage.toLowerCase(Locale.US))) {
                        // this package was hardcoded, skip it
                        isHardcoded = true;
                        break;
                    }
                }
                if (!isHardcoded) {
                    // Each unmatched activity becomes an OTHERS target whose label is loaded now,
                    // for sorting and display.
                    otherActivityItems.add(new ShareTarget(resolveInfo, ShareActionType.OTHERS, resolveInfo.loadLabel(Globals.getInstance().getPackageManager())));
                }
            }
        }

        // Sort activity items by label.
        Collections.sort(otherActivityItems, new LabelComparator());

        // Add sorted other activities.
        shareTargets.addAll(otherActivityItems);

        return shareTargets;
    }

    /**
     * Each listed type is asked for availability and then resolved again for its target. A type
     * whose activity does not resolve, such as I_BON, or U without its app, still gets a target
     * with null activityInfo.
     */
    public final List<ShareTarget> getAvailableTargets() {
        List<ShareTarget> shareTargets = new ArrayList<>();
        for (ShareActionType type : shareTypes) {
            if (type.isAvailable(this)) {
                ShareTarget target = new ShareTarget(type.resolveActivity(this), type);
                shareTargets.add(target);
            }
        }
        return shareTargets;
    }

    /**
     * info must be non-null, because its package and class are read before the guarded block in
     * shareWithComponentTracked, so a null throws to the caller. The provider's own MIME type is
     * used.
     */
    public void shareToActivity(ActivityInfo info, List<Uri> uris) {
        shareWithComponent(info.packageName, info.name, mimeType, uris);
    }

    /**
     * Default path, which tags the intent with the YMK_SHARE cross type.
     */
    public void shareWithComponent(String pkgName, String className, String mimeType, List<Uri> uris){
        shareWithComponentTracked(pkgName, className, mimeType, uris, CrossType.YMK_SHARE);
    }

    /**
     * Any failure inside the try, such as an empty uri list or no activity for the component, is
     * logged and shown as a failure dialog that cannot be cancelled, instead of being thrown.
     */
    public void shareWithComponentTracked(String pkgName, String className, String mimeType, List<Uri> uris, CrossType crossType) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setType(mimeType);
            shareIntent.setClassName(pkgName, className);

            // Several uris are sent as one list extra; the caller's list is reused when it is
            // already an ArrayList and copied otherwise.
            if (uris.size() > 1) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> uriList = (uris instanceof ArrayList ? (ArrayList<Uri>) uris : new ArrayList<>(uris));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriList);
            } else {
                shareIntent.setAction(Intent.ACTION_SEND);
                // On API levels above 28 the Facebook app receives the normalized uri as given; in
                // every other case the uri is first converted to a content uri.
                if ("com.facebook.katana".equalsIgnoreCase(pkgName) && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, UriUtils.normalize(uris.get(0)));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, UriUtils.normalize(UriUtils.toContentUri(uris.get(0))));
                }
                // The twitter package and the two weibo packages get a "/"-prefixed attribution
                // text from resources; package names are matched ignoring case.
                if (StringUtils.equalsIgnoreCaseSafe(pkgName, "com.twitter.android")) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "/" +
                            activity.getResources().getString(R.string.share_created_by));
                } else if (StringUtils.equalsIgnoreCaseSafe(pkgName, "com.sina.weibo") ||
                        StringUtils.equalsIgnoreCaseSafe(pkgName, "com.weico.international")) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "/" +
                            activity.getResources().getString(R.string.share_created_4_weibo));
                }
            }

            // Every intent sent from here carries the cross-type tag and a read grant for the
            // attached uris.
            shareIntent.putExtra("CrossType", crossType.getType())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(shareIntent);
        } catch (Throwable e) {
            Log.e("ShareActionProvider", "Something wrong when sharing: " + e);
            new AlertDialog.ThemedBuilder(activity)
                    .setNoTitleStyle()
                    .setMessage(R.string.fail_to_share)
                    .setPositiveButton(R.string.dialog_Ok, null)
                    .show()
                    .setCancelable(false);
        }
    }

    /**
     * Pairs a share source with a makeup state for the deeplink code; the static helpers turn that
     * pair into URLs.
     */
    public static class ShareLookInfo {
        /**
         * isUserMadeLook returns true for exactly these three look types.
         */
        public static Set<PanelDataCenter.LookType> lookTypes = ImmutableSet.of(PanelDataCenter.LookType.USERMADE,
                PanelDataCenter.LookType.BC_DOWNLOAD, PanelDataCenter.LookType.NONE);
        /**
         * buildDeeplink writes sourceName into the editMode query parameter, and isMakeupCam and
         * isEditRoom compare it against the constants' names.
         */
        public enum ShareSource {
            EDIT_ROOM("Edit"),
            MAKEUP_CAM("Live");

            final String sourceName;
            ShareSource(String srcName) {
                sourceName = srcName;
            }

            /**
             * Returns a new array of both sources on each call.
             */
            public static ShareSource[] getAll() {
                return new ShareSource[] {
                        EDIT_ROOM,
                        MAKEUP_CAM
                };
            }

            /**
             * Every returned URL ends with "SourceType=", so callers append the look id directly.
             * isHomePage true gives the same URL for both sources; false picks the edit-room or
             * makeup-cam try-look URL.
             */
            public String getBaseUrl(boolean isHomePage) {
                if (isHomePage) {
                    return "https://m.looks.example/ap/ymk/action_getShareLook/?appName=ymk&bts=1&SourceType=";
                }
                return isEditRoom() ?
                        "https://m.looks.example/ap/ymk/action/trylooks/?appName=ymk&bts=1&SourceType=" :
                        "https://m.looks.example/ap/ymk/action/trymakeupcamlooks/?appName=ymk&bts=1&SourceType=";
            }

            /**
             * Used for the default look whatever the source.
             */
            public String getMakeupCamUrl() {
                return "https://m.looks.example/ap/ymk/action/entermakeupcam/?appName=ymk&bts=1&SourceType=";
            }

            public boolean isMakeupCam() {
                return MAKEUP_CAM.sourceName.equals(sourceName);
            }

            public boolean isEditRoom() {
                return EDIT_ROOM.sourceName.equals(sourceName);
            }

            @NonNull
            public static String appendSourceId(@NonNull String url, @Nullable String sourceId) {
                if (StringUtils.isEmpty(sourceId)) {
                    return url;
                }
                return url + "&SourceId=" + sourceId;
            }
        }

        public final ShareSource source;
        public final MakeupState makeupState;

        public ShareLookInfo(@NonNull Builder builder) {
            this.source = builder.source;
            this.makeupState = builder.makeupState;
        }

        /**
         * source is fixed at construction. setMakeupState must be called before build whenever the
         * result feeds a deeplink, since every deeplink path reads makeupState.getGuid().
         */
        public static class Builder {

            public final ShareLookInfo.ShareSource source;
            public MakeupState makeupState;

            public Builder(ShareLookInfo.ShareSource source) {
                this.source = source;
            }

            /**
             * Each call copies the builder's current state into a new ShareLookInfo, so later
             * setMakeupState calls do not change results already built.
             */
            public ShareLookInfo build() {
                return new ShareLookInfo(this);
            }

            public Builder setMakeupState(@NonNull MakeupState makeupState) {
                this.makeupState = makeupState;
                return this;
            }
        }

        /**
         * Deferred, so nothing runs until subscription; DeeplinkCallable.call then runs on the
         * single share thread. Each subscription builds the link anew.
         */
        @NonNull
        public static Single<String> createDeeplinkObservable(Activity activity, @NonNull ShareLookInfo info, @NonNull String lookId, @Nullable String sourceId) {
            return Single.defer(new DeeplinkCallable(info, lookId, sourceId, activity))
                    .subscribeOn(getScheduler());
        }

        /**
         * Must run off the main thread, which assertWorkerThread checks first. It clears the
         * share-look directory, fetches the look thumbnail URL and builds the look zip on the
         * share executor. The zip path is only logged: emptyContentObservable emits an empty
         * string, so buildDeeplink never receives a download URL on this path.
         */
        @Nullable
        @WorkerThread
        public static Single<String> createLookDeeplink(final Activity activity, @NonNull final ShareLookInfo info, @NonNull String lookId, @Nullable String sourceId, @NonNull IAPUtils.ModeLockState modeLockState) {
            ThreadChecks.assertWorkerThread();

            ShareLookHelper.clearShareLookDir();

            final boolean isMakeupCam = info.source.isMakeupCam();

            return FutureConverter.toSingle(LookPostMaker.getLookThumbnail(info.makeupState.getGuid(), isMakeupCam), getExecutor())
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String thumbnailUrl) {
                            return TemplateUtils.createLookZip(info.makeupState, PanelDataCenter.SupportMode.ALL, thumbnailUrl);
                        }
                    })
                    .flatMap(contentZip -> emptyContentObservable(contentZip))
                    .map(contentUrl -> ShareLookInfo.buildDeeplink(modeLockState, info, lookId, sourceId, contentUrl))
                    .subscribeOn(getScheduler());
        }

        public static SingleSource<String> emptyContentObservable(String t) {
            Log.d("ShareActionProvider", "contentZip: " + t);
            return Single.just("");
        }

        /**
         * Allowed looks use the store URL with contentUrl. Locked looks use the home-page base URL
         * with the look's makeup version cast to int, its guid, the source name as editMode, and
         * downloadurl only when contentUrl is non-empty. Pack and then background parameters are
         * added last in both cases.
         */
        public static String buildDeeplink(IAPUtils.ModeLockState modeLockState, ShareLookInfo info, String lookId, @Nullable String sourceId, String contentUrl) {
            String url;

            if (modeLockState.allowed) {
                url = buildShareUrl(modeLockState, info, contentUrl, lookId, sourceId);
            } else {
                int version = (int) MakeupVersionTable.getMakeupVersionForLook(info.makeupState.getGuid());
                Uri.Builder builder = Uri.parse(
                        ShareLookInfo.ShareSource.appendSourceId((info.source.getBaseUrl(true) + lookId), sourceId)
                ).buildUpon()
                        .appendQueryParameter("version", String.valueOf(version))
                        .appendQueryParameter("guid", info.makeupState.getGuid())
                        .appendQueryParameter("editMode", info.source.sourceName);
                if (!TextUtils.isEmpty(contentUrl)) {
                    builder.appendQueryParameter("downloadurl", contentUrl);
                }
                url = builder.build().toString();
            }

            String deepLink = appendBackgroundQuery(appendPackQuery(url, info), info);

            Log.d("ShareActionProvider", "The user-made share look, deeplink: " + deepLink);
            return deepLink;
        }

        /**
         * Case-insensitive, so "DEFAULT_ORIGINAL_LOOKS" matches too; null and empty guids also
         * count as default.
         */
        public static boolean isDefaultLook(String lookGuid) {
            return TextUtils.isEmpty(lookGuid) || "default_original_looks".equalsIgnoreCase(lookGuid);
        }

        @WorkerThread
        public static boolean isUserMadeLook(String lookGuid) {
            return lookTypes.contains(PanelDataCenter.getLookType(lookGuid));
        }

        /**
         * Passes the lock state's message, the look guid, contentUrl and the makeup-cam flag to
         * StoreUrlBuilder, then appends fixed app parameters and SourceType. Example: lookId "FB"
         * with sourceId "ymkfbstory" adds "&appName=ymk&bts=1&SourceType=FB&SourceId=ymkfbstory".
         */
        public static String buildShareUrl(@NonNull IAPUtils.ModeLockState modeLockState, @NonNull ShareLookInfo info, @NonNull String contentUrl, @NonNull String lookId, @Nullable String sourceId) {
            IAPWebStoreHelper.UrlParams params = new IAPWebStoreHelper.UrlParams();
            String deeplink = new IAPWebStoreHelper.StoreUrlBuilder(
                    modeLockState.message,
                    info.makeupState.getGuid(),
                    contentUrl,
                    info.source.isMakeupCam())
                    .build(params);
            deeplink = deeplink + "&appName=ymk&bts=1&SourceType=" + lookId;
            deeplink = ShareLookInfo.ShareSource.appendSourceId(deeplink, sourceId);
            return deeplink;
        }

        /**
         * Acts only when the makeup state has an effect, adding pack and item guids and a packVer
         * of "13.0", which is String.valueOf of a float. Once an effect state exists, getEffect()
         * and getEffectItem() must both be non-null.
         */
        public static String appendPackQuery(String url, ShareLookInfo info){
            AbstractMakeupState.EffectState effect = info.makeupState.getEffectState();
            if (effect != null) {
                return Uri.parse(url).buildUpon()
                        .appendQueryParameter("packGuid", effect.getEffect().guid)
                        .appendQueryParameter("packVer", String.valueOf(13.0f))
                        .appendQueryParameter("itemGuid", effect.getEffectItem().guid).build().toString();
            }

            return url;
        }

        /**
         * Reads the background from getSkinLayer(); when one is present, it adds bgGuid and a
         * bgVer of "3.0". Uri.Builder encodes the appended values.
         */
        public static String appendBackgroundQuery(String url, ShareLookInfo info){
            AbstractMakeupState.BackgroundState bgState = info.makeupState.getSkinLayer();
            if (bgState != null) {
                return Uri.parse(url).buildUpon()
                        .appendQueryParameter("bgGuid", bgState.getBackground().guid)
                        .appendQueryParameter("bgVer", String.valueOf(3.0f)).build().toString();
            }

            return url;
        }

    }

    /**
     * Image provider that offers most built-in types, trimmed by the SDK and store checks below.
     */
    public static class ImageShareProvider extends ShareActionProvider {

        public ImageShareProvider(Activity activity) {
            super(activity);
        }

        @Override
        public String getMimeType() {
            return "image/*";
        }

        /**
         * When this array is what getShareTargets receives, a package removed here is no longer
         * excluded and can appear as a generic entry. Example: outside the China store,
         * "com.tencent.mm" is dropped here and the WECHAT types are dropped in createShareTypes,
         * so an installed copy still shows up, sorted by label, among the other apps.
         */
        @Override
        public String[] getTargetPackages() {
            List<String> packages = new ArrayList<>(Arrays.asList(
                    "com.facebook.katana",
                    PackageUtils.getYmkPackageName(),
                    "com.renvivel.ymkbusiness",
                    PackageUtils.getYcpPackageName(),
                    PackageUtils.getYcePackageName(),
                    "com.tencent.mm",
                    "com.sina.weibo",
                    "com.torletro.U",
                    "com.torletro.U_beta",
                    "com.whatsapp",
                    "com.instagram.android",
                    "com.ss.android.ugc.trill",
                    "jp.naver.line.android",
                    "com.android.mms",
                    "com.android.email"
            ));
            // With the SDK disabled, the Facebook package leaves the excluded list at the same
            // time as the three Facebook types leave the built-in list.
            if (!FacebookShareHelper.isSdkEnabled()) {
                packages.remove("com.facebook.katana");
            }
            StoreProvider storeProvider = StoreProvider.CURRENT;
            if (!storeProvider.isChina()) {
                packages.remove("com.tencent.mm");
                packages.remove("com.sina.weibo");
            }
            // When storeProvider.isHuawei() is true, only the release U package is removed; the
            // _beta package stays excluded.
            if (storeProvider.isHuawei()) {
                packages.remove("com.torletro.U");
            }
            return packages.toArray(new String[0]);
        }

        /**
         * Works on a fresh mutable copy from getBaseShareTypes, so removals never touch shared
         * state; the removals mirror those in getTargetPackages.
         */
        @Override
        public List<ShareActionType> createShareTypes() {
            List<ShareActionType> activityItems = getBaseShareTypes();
            if (!FacebookShareHelper.isSdkEnabled()) {
                activityItems.remove(ShareActionType.FACEBOOK);
                activityItems.remove(ShareActionType.FACEBOOK_STORY);
                activityItems.remove(ShareActionType.FACEBOOK_REELS);
            }
            StoreProvider storeProvider = StoreProvider.CURRENT;
            if (!storeProvider.isChina()) {
                activityItems.remove(ShareActionType.WECHAT);
                activityItems.remove(ShareActionType.WECHAT_MOMENT);
            }
            if (storeProvider.isHuawei()) {
                activityItems.remove(ShareActionType.U);
            }
            return activityItems;
        }

        /**
         * Display order of the built-in entries. YOU_CAM_PERFECT_EDIT is in the list but is never
         * shown, because its isAvailable returns false.
         */
        public List<ShareActionType> getBaseShareTypes(){
            return new ArrayList<>(Arrays.asList(
                    ShareActionType.I_BON,
                    ShareActionType.FACEBOOK,
                    ShareActionType.FACEBOOK_STORY,
                    ShareActionType.FACEBOOK_REELS,
                    ShareActionType.WHATS_APP,
                    ShareActionType.INSTAGRAM,
                    ShareActionType.INSTAGRAM_STORIES,
                    ShareActionType.TIKTOK,
                    ShareActionType.WECHAT,
                    ShareActionType.WECHAT_MOMENT,
                    ShareActionType.LINE,
                    ShareActionType.U,
                    ShareActionType.YOU_CAM_PERFECT_EDIT,
                    ShareActionType.YOU_CAM_PERFECT_COLLAGE,
                    ShareActionType.MESSAGES,
                    ShareActionType.EMAIL
            ));
        }
    }

    /**
     * Offers no built-in types, so getShareTargets returns only generic entries; the packages
     * below, including the cached SMS package, are left out of that list when this array is passed
     * in.
     */
    public static class BasicImageShareProvider extends ShareActionProvider {

        public BasicImageShareProvider(Activity activity) {
            super(activity);
        }

        @Override
        public String getMimeType() {
            return "image/*";
        }

        @Override
        public String[] getTargetPackages() {
            return new String[]{
                    "com.facebook.katana",
                    PackageUtils.getYmkPackageName(),
                    PackageUtils.getYcpPackageName(),
                    "com.tencent.mm",
                    "com.sina.weibo",
                    "com.torletro.U",
                    "com.torletro.U_beta",
                    "com.whatsapp",
                    "com.instagram.android",
                    "jp.naver.line.android",
                    "com.android.email",
                    "com.google.android.gm",
                    smsPackageName
            };
        }

        @Override
        public List<ShareActionType> createShareTypes() {
            return Collections.emptyList();
        }
    }

    /**
     * Video provider; its base list has no I_BON, YOU_CAM_PERFECT_EDIT, YOU_CAM_PERFECT_COLLAGE,
     * MESSAGES or EMAIL entries.
     */
    public static class VideoShareProvider extends ShareActionProvider {
        public VideoShareProvider(Activity activity) {
            super(activity);
        }

        @Override
        public String getMimeType() {
            return "video/mp4";
        }

        @Override
        public String[] getTargetPackages() {
            List<String> packages = new ArrayList<>(Arrays.asList(
                    "com.facebook.katana",
                    PackageUtils.getYmkPackageName(),
                    "com.renvivel.ymkbusiness",
                    PackageUtils.getYcpPackageName(),
                    "com.tencent.mm",
                    "com.torletro.U",
                    "com.torletro.U_beta",
                    "com.whatsapp",
                    "com.instagram.android",
                    "com.ss.android.ugc.trill",
                    "jp.naver.line.android"
            ));
            if (!FacebookShareHelper.isSdkEnabled()) {
                packages.remove("com.facebook.katana");
            }
            StoreProvider storeProvider = StoreProvider.CURRENT;
            // "com.tencent.mm" is dropped both outside the China store and in the China store app,
            // unlike the image provider, which checks only the store.
            if (!storeProvider.isChina() || StoreAppUtils.isChinaStoreApp()) {
                packages.remove("com.tencent.mm");
            }
            if (storeProvider.isHuawei()) {
                packages.remove("com.torletro.U");
            }
            return packages.toArray(new String[0]);

        }

        @Override
        public List<ShareActionType> createShareTypes() {
            List<ShareActionType> activityItems = getBaseShareTypes();
            if (!FacebookShareHelper.isSdkEnabled()) {
                activityItems.remove(ShareActionType.FACEBOOK);
                activityItems.remove(ShareActionType.FACEBOOK_STORY);
                activityItems.remove(ShareActionType.FACEBOOK_REELS);
            }
            StoreProvider storeProvider = StoreProvider.CURRENT;
            // Matches the getTargetPackages check, so the WECHAT types and their package leave
            // both lists together.
            if (!storeProvider.isChina() || StoreAppUtils.isChinaStoreApp()) {
                activityItems.remove(ShareActionType.WECHAT);
                activityItems.remove(ShareActionType.WECHAT_MOMENT);
            }
            if (storeProvider.isHuawei()) {
                activityItems.remove(ShareActionType.U);
            }
            return activityItems;
        }

        public List<ShareActionType> getBaseShareTypes(){
            return new ArrayList<>(Arrays.asList(
                    ShareActionType.FACEBOOK,
                    ShareActionType.FACEBOOK_STORY,
                    ShareActionType.FACEBOOK_REELS,
                    ShareActionType.WHATS_APP,
                    ShareActionType.INSTAGRAM,
                    ShareActionType.INSTAGRAM_STORIES,
                    ShareActionType.TIKTOK,
                    ShareActionType.WECHAT,
                    ShareActionType.WECHAT_MOMENT,
                    ShareActionType.LINE,
                    ShareActionType.U
            ));
        }
    }
}
