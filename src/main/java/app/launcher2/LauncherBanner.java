/*
 * Models one launcher banner: where its image, static image and video files live on disk, how they
 * are downloaded into the live folder or a staged "_temp" folder, and how they are bound to image
 * and texture video views. Each download kind builds a FileDownloader and sets its own busy flag.
 * It then completes a SettableFuture and the optional TaskCallback on the Android main thread, and
 * clears flag, future and task in doFinally. Display methods read decoded bitmaps from the
 * manager's LRU cache on an io thread and post view updates through runOnUiThread.
 * applyPendingUpdate swaps staged files in once no download runs, and two shared instances cover a
 * built-in model banner and an ad slot.
 */
package app.launcher2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;

import app.multilayer.DisposableHost;
import app.multilayer.IntentLauncher;

import com.torletro.youcammakeup.clflurry.YMKLauncherBannerEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkDefaults;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.utility.LauncherUtility;
import com.torletro.youcammakeup.utility.StatusBarHelper;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdEventListener;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.banner.launcher.Type;
import com.torletro.youcammakeup.widgetpool.AsyncTextureVideoView;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.network.DownloadHandles;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.KeyValue;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;

import com.renvivel.utility.PathUtils;
import com.pf.common.rx.ErrorHandler;
import fileutils.DirectoryUtils;
import fileutils.FileNameUtils;
import futures.TaskCallback;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class LauncherBanner {
    /**
     * Built-in banner with empty url and click url; the four-argument constructor marks it
     * builtIn, and ModelBanner turns its loading into the default image.
     */
    public static final LauncherBanner modelBanner = new ModelBanner("", "", Type.MODEL, "feature_model_1");
    /**
     * Ad slot that is always available and shows for 5000 ms. Its view and activity fields are
     * cleared once the banner has been loaded.
     */
    public static final LauncherBanner adBanner = new LauncherBanner(Type.AD_BANNER, "ad") {
        // Listener handed over by setAdController and passed to showAdIfReady each time an ad is
        // shown.
        public AdEventListener adController;
        public ImageView imageView;
        public ViewGroup container;
        public Activity activity;
        // whether the next ad has already been requested
        public boolean isAdInitialized = false;

        @Override
        public long getDisplayDuration() {
            return 5000L;
        }

        @Override
        public void setAdController(AdEventListener adController) {
            this.adController = adController;
        }

        @Override
        public void logShow() {
            AdController.getAdConfig("ymk_android_launcher_banner_ad4");

            // Unlike the base logShow, no banner status is attached to this event, only the id and
            // the sequence.
            new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.SHOW)
                    .setBannerId(getBannerId())
                    .setBannerSequence(this)
                    .submit();
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public void loadBanner(Activity activity, ImageView imageView, View parentView) {
            // The fields are filled first because adjustTopMargin and loadAdIntoContainer read
            // activity, imageView and container instead of taking them as arguments.
            this.activity = activity;
            this.imageView = imageView;
            container = parentView.findViewById(R.id.background_native_ad_container);
            // In full screen the container would sit under the status bar, so its top margin is
            // pushed down first.
            if (LauncherUtility.isFullScreen(activity.getWindow().getDecorView())) {
                adjustTopMargin();
            }
            loadAdIntoContainer(container);
            this.activity = null;
            this.imageView = null;
            container = null;
        }

        public final void loadAdIntoContainer(ViewGroup container) {
            // With no controller, no ad view or an ad view not yet loaded, the cached default
            // image is shown instead and nothing is requested.
            AdController adController = AdController.getInstance(activity);
            if (adController == null || adController.getPfAdView() == null ||
                    !adController.getPfAdView().isLoaded()) {
                LauncherBanner.loadDefaultImage(activity, imageView);
                return;
            }
            adController.setAdContainer(container, R.id.native_ad_media_container);
            adController.showAdIfReady(this.adController);
            // The flag lives on the shared instance, so the next ad is requested once per process;
            // the request's completion callback then loads it.
            if (!isAdInitialized) {
                isAdInitialized = true;
                Log.debug("LauncherBanner", "init next banner ad");
                adController.initNextAd(() -> {
                    adController.loadNextAd();
                }, AdConfig.launcherBannerParams(), activity);
            }
        }

        public final void adjustTopMargin() {
            // Needs the container to sit in a RelativeLayout, otherwise the cast throws
            // ClassCastException.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
            // Example: with t40dp at 120 px a margin of 120 is at most 125, so with a 72 px status
            // bar it becomes 192; a later call sees 192 > 125 and leaves it, as long as the status
            // bar is taller than 5 px.
            if (lp.topMargin <= ResourceUtils.getDimensionPixels(R.dimen.t40dp) + 5) {
                int t = LauncherUtility.getStatusBarHeight(activity.getWindow().getDecorView());
                lp.topMargin = ResourceUtils.getDimensionPixels(R.dimen.t40dp) + t;
                container.setLayoutParams(lp);
            }
        }
    };
    /**
     * Rotation controller; bindVideoView does nothing while it is null, and the video listener
     * calls it to stop or resume rotation.
     */
    public BannerViewPagerController callback;
    /**
     * End date from the config; 0 for the built-in and ad-slot constructors.
     */
    public final long lifetime;
    /**
     * Non-null only while an image download runs; the download's doFinally sets it back to null.
     */
    public SettableFuture<File> imageFuture;
    public SettableFuture<File> videoFuture;
    /**
     * Kept so cancelDownloads can stop the running image download; cleared together with
     * imageFuture.
     */
    public FileDownloader imageTask;
    public FileDownloader videoTask;
    public int width;
    public int height;
    public final String bannerId;
    public final String url;
    /**
     * Last-modified value from the config, 0 for banners made by the package constructors.
     */
    public final long startTime;
    /**
     * Derived from the banner id through the ad unit; getTempFolder appends "_temp" to this path
     * for staged updates.
     */
    public final String folderPath;
    public final String clickUrl;
    public final Type type;
    /**
     * Rotation time in ms from the config; getDisplayDuration replaces it with 3000 for banners
     * that have a local name.
     */
    public final long displayDuration;
    public final boolean builtIn;
    /**
     * Busy flag for image downloads; fetchBanner and downloadBanner refuse to start a second image
     * download while it is true.
     */
    public boolean isDownloadingMain = false;
    /**
     * Image sets per aspect ratio; the image, static image and video keys are picked from this
     * list.
     */
    public List<ad.AdConfig.AdBanner.BannerImageSet> variants;
    /**
     * Busy flag for the video download, checked by fetchBanner when isVideoLoader is true.
     */
    public boolean isDownloadingAlt = false;
    public SettableFuture<File> staticImageFuture;
    public FileDownloader staticImageTask;
    /**
     * Busy flag for the static image download, checked by fetchStatic and applyPendingUpdate.
     */
    public boolean isDownloadingStatic = false;
    /**
     * Weak, so the banner does not keep a detached view alive; get() can return null, and every
     * reader checks for that.
     */
    public WeakReference<AsyncTextureVideoView> videoViewRef = new WeakReference<>(null);
    /**
     * When true, isCached also needs the video file, not only the image.
     */
    public boolean hasVideo;
    public WeakReference<ImageView> imageViewRef = new WeakReference<>(null);
    /**
     * The primary banner's video plays once prepared, is played on resume and advances the
     * rotation when it ends.
     */
    public boolean isPrimary;

    /**
     * Filled by the config constructor from the getters shown there; empty for the other
     * constructors.
     */
    public String name = "";
    public String tag = "";
    /**
     * Tags checked by isDeniedBySubscription; an empty list never denies.
     */
    public List<String> tags = new ArrayList<>();

    /**
     * Ad-slot constructor: no urls, not built-in, zero durations, with the folder still derived
     * from the id.
     */
    LauncherBanner(Type type, String bannerId) {
        this.bannerId = bannerId;
        this.url = "";
        this.clickUrl = "";
        this.folderPath = DownloadFolderHelper.getBannerFolderPath(LauncherBannerManager.createAdUnit(bannerId));
        this.type = type;
        this.startTime = 0;
        builtIn = false;
        displayDuration = 0;
        lifetime = 0;
    }

    /**
     * Built-in constructor: urls are given, the times are zero and builtIn is true.
     */
    LauncherBanner(String url, String clickUrl, Type type, String bannerId) {
        this.bannerId = bannerId;
        this.url = url;
        this.clickUrl = clickUrl;
        this.folderPath = DownloadFolderHelper.getBannerFolderPath(LauncherBannerManager.createAdUnit(bannerId));
        this.type = type;
        this.startTime = 0;
        builtIn = true;
        displayDuration = 0;
        lifetime = 0;
    }

    public LauncherBanner(ad.AdConfig.AdBanner impl) {
        bannerId = impl.getAdUnitItemID();
        url = impl.getAdImageURL();
        clickUrl = impl.getActionURL();
        folderPath = DownloadFolderHelper.getBannerFolderPath(LauncherBannerManager.createAdUnit(bannerId));
        // Type.valueOf throws IllegalArgumentException when the config type string matches no
        // constant, so such a banner is never built.
        type = Type.valueOf(impl.getType());
        startTime = impl.getLastModified();
        builtIn = false;
        displayDuration = impl.getRotationMS();
        lifetime = impl.getEndDate();
        hasVideo = impl.isVideoBanner();
        variants = impl.getBannerImageList();

        name = impl.getStartColor();
        tag = impl.getEndColor();
        tags = impl.getDenyBanner();
    }

    /**
     * Moves the finished temp download into cacheDir under the name derived from the url. A failed
     * rename is logged and reported as an error.
     */
    public static File finishVideoDownload(File cacheDir, String url, KeyValue.FileValue fileValue) {
        return moveIntoCache(cacheDir, url, fileValue, "image");
    }

    private static File moveIntoCache(File cacheDir, String url, KeyValue.FileValue fileValue, String kind) {
        // Target name comes from the url, so the same url always maps to the same cached file.
        String b = FileNameUtils.toFileName(url);
        File newFile = new File(cacheDir + "/" + b);
        // renameTo reports failure by returning false; the exception thrown below runs inside the
        // download's map step, so it reaches the subscriber's error handler and fails the future.
        boolean result = fileValue.getFile().renameTo(newFile);
        Log.debug("LauncherBanner", "[Banner] finish download " + kind + ": " + newFile.getAbsolutePath() + " , success:" + result);
        if (!result) {
            throw new IllegalStateException("move into cache folder failed: " + newFile.getAbsolutePath());
        }
        return newFile;
    }

    public static LauncherBanner fromData(ad.AdConfig.AdBanner banner) {
        return new LauncherBanner(banner);
    }

    public static void onStoreClick(Activity activity, View view) {
        IntentLauncher.startCameraFromIntent(activity);
    }

    /**
     * On the China store a click opens the camera; elsewhere the listener is set to null, which
     * removes any earlier one.
     */
    public static void setupChinaClick(Activity activity, ImageView imageView) {
        View.OnClickListener l = null;
        if (StoreProvider.CURRENT.isChina()) {
            l = v -> onStoreClick(activity, v);
        }
        imageView.setOnClickListener(l);
    }

    public static void showBitmap(Activity activity, ImageView imageView, Bitmap bitmap) {
        // The height is computed from the decor view and the banner ratio, so the image always
        // fills the banner's height regardless of the bitmap size.
        setImageHeight(imageView, LauncherUtility.getBannerHeight(activity.getWindow().getDecorView(), LauncherUtility.getBannerRatio()));
        imageView.setImageBitmap(bitmap);
    }

    public static void showStaticBitmap(Activity activity, ImageView backgroundImageView, Bitmap bitmap) {
        setImageHeight(backgroundImageView, LauncherUtility.getBannerHeight(activity.getWindow().getDecorView(), LauncherUtility.getBannerRatio()));
        backgroundImageView.setImageBitmap(bitmap);
    }

    public static void setImageHeight(ImageView imageView, int height) {
        // The cast needs a RelativeLayout parent, otherwise it throws ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp.height = height;
        imageView.setLayoutParams(lp);
    }

    @WorkerThread
    public static void loadDefaultImage(Activity activity, ImageView imageView) {
        // Called off the main thread, so every view change is posted; the click listener is posted
        // before the image.
        activity.runOnUiThread(() -> setupChinaClick(activity, imageView));
        try {
            Bitmap bitmap = LauncherBannerManager.bitmapLruCache.get("DEFAULT_IMAGE");
            activity.runOnUiThread(() -> setDefaultBitmap(activity, imageView, bitmap));
        } catch (Throwable e) {
            Log.errorWithThrowable("LauncherBanner", "setDefaultImage(): error!", e);
            activity.runOnUiThread(() -> clearImage(imageView));
        }
    }

    public static void clearImage(ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    /**
     * Empty completion action passed to subscribe by loadBanner.
     */
    public static void onLoadSuccess() {

    }

    /**
     * Empty completion action passed to subscribe by loadStaticBanner.
     */
    public static void onLoadFailure() {

    }

    public static void setDefaultBitmap(Activity activity, ImageView imageView, Bitmap defaultBitmap) {
        setImageHeight(imageView, LauncherUtility.getBannerHeight(activity.getWindow().getDecorView(), LauncherUtility.getBannerRatio()));
        imageView.setImageBitmap(defaultBitmap);
    }

    public static File finishStaticImageDownload(File cacheDir, String url, KeyValue.FileValue fileValue) {
        return moveIntoCache(cacheDir, url, fileValue, "static image");
    }

    public static File finishImageDownload(File cacheDir, String url, KeyValue.FileValue fileValue) {
        return moveIntoCache(cacheDir, url, fileValue, "image");
    }

    public static WeakReference<AsyncTextureVideoView> getVideoViewRef(LauncherBanner banner) {
        return banner.videoViewRef;
    }

    public static boolean isPrimaryBanner(LauncherBanner banner) {
        return banner.isPrimary;
    }

    public long getLifetime() {
        return lifetime;
    }

    public static String getClickUrl(LauncherBanner banner) {
        return banner.clickUrl;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCallback(BannerViewPagerController controller) {
        this.callback = controller;
    }

    public long getStartTime() {
        return startTime;
    }

    public final File getFolder() {
        return new File(folderPath);
    }

    public String getFolderPath() {
        return folderPath;
    }

    /**
     * Staging folder used by fetches with isDownload true; applyPendingUpdate copies it over the
     * live folder.
     */
    public final File getTempFolder() {
        return new File(folderPath + "_temp");
    }

    /**
     * The activity must implement DisposableHost or the cast throws ClassCastException;
     * registering the disposable ties the io work to the activity, and errors go to
     * ErrorHandler.DEFAULT.
     */
    public void loadBanner(Activity activity, ImageView imageView, View parentView) {
        ((DisposableHost) activity).addDisposable(
                Completable.fromAction(() -> loadImage(activity, imageView))
                        .subscribeOn(Schedulers.io())
                        .subscribe(LauncherBanner::onLoadSuccess, ErrorHandler.DEFAULT)
        );
    }

    public final void loadImage(Activity activity, ImageView imageView) {
        // When the files are not cached, the default image is posted first, so the view shows
        // something even if the lookup below fails.
        if (!isCached()) {
            loadDefaultImage(activity, imageView);
        }
        activity.runOnUiThread(() ->
                setClickListener(imageView, activity));

        try {
            // The cache key is the full path of the image file in the live folder; any Throwable
            // from the lookup falls back to the default image.
            Bitmap bitmap = LauncherBannerManager.bitmapLruCache.get(PathUtils.join(getFolderPath(), getImageFileName()));
            activity.runOnUiThread(() -> showBitmap(activity, imageView, bitmap));
        } catch (Throwable t) {
            loadDefaultImage(activity, imageView);
        }
    }

    /**
     * Same io-thread pattern as loadBanner, but for the static image file.
     */
    public void loadStaticBanner(Activity activity, ImageView backgroundImageView, View parentView) {
        ((DisposableHost) activity).addDisposable(
                Completable.fromAction(() -> loadStaticImage(activity, backgroundImageView))
                        .subscribeOn(Schedulers.io())
                        .subscribe(LauncherBanner::onLoadFailure, ErrorHandler.DEFAULT)
        );
    }

    public final void bindImageView(ImageView backgroundImageView, Activity activity) {
        // Remembers the view weakly for setupVideoListener and sets a click listener that is null
        // when the click url is empty.
        imageViewRef = new WeakReference<>(backgroundImageView);
        backgroundImageView.setOnClickListener(createClickListener(activity));
    }

    public final void loadStaticImage(Activity activity, ImageView backgroundImageView) {
        activity.runOnUiThread(() -> bindImageView(backgroundImageView, activity));
        try {
            Bitmap bitmap = LauncherBannerManager.bitmapLruCache.get(PathUtils.join(getFolderPath(), getStaticImageFileName()));
            activity.runOnUiThread(() -> showStaticBitmap(activity, backgroundImageView, bitmap));
        } catch (Throwable t) {
            Log.errorWithThrowable("LauncherBanner", "setupStaticImage() error!", t);
        }
    }

    public View.OnClickListener createClickListener(Activity activity) {
        // With an empty click url no listener is set, so a tap neither opens anything nor logs a
        // click.
        return TextUtils.isEmpty(clickUrl) ? null : new UrlClickListener(this, activity);
    }

    // The names LauncherBannerManager uses for createClickListener and logShow.
    public View.OnClickListener getClickListener(Activity activity) {
        return createClickListener(activity);
    }

    public void onShown() {
        logShow();
    }

    public void bindVideoView(Activity activity, AsyncTextureVideoView videoView) {
        // Without a rotation controller no video is bound at all, so the caller must call
        // setCallback first.
        if (callback == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        lp.height = LauncherUtility.getBannerHeight(activity.getWindow().getDecorView(), LauncherUtility.getBannerRatio());
        // The play-after-prepare flag is copied from the previous view, so a rebound view keeps
        // its playback state; with no previous view only the primary banner starts playing by
        // itself.
        AsyncTextureVideoView oriView = videoViewRef.get();
        if (oriView != null) {
            videoView.setPlayVideoAfterPrepare(oriView.isPlayVideoAfterPrepare());
        } else if (isPrimary) {
            videoView.setPlayVideoAfterPrepare(true);
        }
        videoViewRef = new WeakReference<>(videoView);
        // Rotation is stopped while the video plays; the listener resumes it on error or advances
        // it when the primary video ends.
        callback.cancelRotation();
        setupVideoListener(activity);
    }

    public final void setupVideoListener(Activity activity) {
        // Reads the view set by bindVideoView; if it has been collected, no listener or uri is
        // set.
        AsyncTextureVideoView videoView = videoViewRef.get();
        ImageView imageView = imageViewRef.get();
        if (videoView == null) {
            return;
        }
        videoView.setListener(new AsyncTextureVideoView.VideoListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPrepared() {
                Log.warn("LauncherBanner", "onVideoPrepared, id: " + bannerId);
                if (!isPrimaryBanner(LauncherBanner.this)) {
                    // Banners that are not primary rewind to the first frame, so they show a still
                    // frame until they become primary.
                    videoView.seekTo(0);
                }
                videoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onVideoError() {
                Log.error("LauncherBanner", "onVideoError, id: " + bannerId);
                // Restarts the rotation that bindVideoView cancelled, so a broken video does not
                // stall the pager.
                getCallback(LauncherBanner.this).startRotation();
            }

            @Override
            public void onVideoEnd() {
                Log.warn("LauncherBanner", "onVideoEnd, id: " + bannerId + " isPrimaryBanner " + isPrimaryBanner(LauncherBanner.this));
                // Only the primary banner advances the pager when its video ends.
                if (isPrimaryBanner(LauncherBanner.this)) {
                    getCallback(LauncherBanner.this).advanceNow();
                }
            }

            @Override
            public void onPlayVideoAfterPrepare(boolean playVideo) {
                // Goes through the weak reference, so it updates the view currently bound to this
                // banner, which after a rebind may differ from the captured one.
                getVideoViewRef(LauncherBanner.this).get().setPlayVideoAfterPrepare(playVideo);
            }

            @Override
            public void onVideoSizeChanged(float videoWidth, float videoHeight) {
                final float viewWidth = videoView.getWidth();
                final float viewHeight = videoView.getHeight();
                float sx = 1;
                float sy = 1;
                float scaleX = 1;
                float scaleY = 1;
                // Example: view 1080x600, video 1920x1080: both sides are larger, so scaleX =
                // 1.7778 and scaleY = 1.8.
                if (videoWidth >= viewWidth && videoHeight >= viewHeight) {
                    scaleX = videoWidth / viewWidth;
                    scaleY = videoHeight / viewHeight;
                } else if (videoWidth < viewWidth && videoHeight < viewHeight) {
                    scaleY = viewWidth / videoWidth;
                    scaleX = viewHeight / videoHeight;
                } else if (viewWidth > videoWidth) {
                    scaleY = (viewWidth / videoWidth) / (viewHeight / videoHeight);
                } else {
                    scaleX = (viewHeight / videoHeight) / (viewWidth / videoWidth);
                }
                //Calculate pivot points, in our case crop from center
                int pivotPointX = (int) (viewWidth / 2f);
                // A Y pivot of 0 keeps the top edge fixed, so any crop happens at the bottom.
                int pivotPointY = 0;
                // One axis is left at 1 and the other gets the ratio; in both examples above
                // scaleY is larger, so sx = 1 and sy is about 1.0125.
                if (scaleX > scaleY) {
                    sx = scaleX / scaleY;
                    sy = 1f;
                } else {
                    sx = 1f;
                    sy = scaleY / scaleX;
                }
                Matrix matrix = new Matrix();
                matrix.setScale(sx, sy, pivotPointX, pivotPointY);
                // On a tall screen that is not full screen, with a valid activity, the video is
                // moved up by t24dp.
                if (ConditionalGuards.activityCondition(activity).isValid() && StatusBarHelper.isTallScreen() && !LauncherUtility.isFullScreen(activity.getWindow().getDecorView())) {
                    matrix.postTranslate(0, -ResourceUtils.getDimensionPixels(R.dimen.t24dp));
                }
                videoView.setTransform(matrix);
                videoView.requestLayout();
                videoView.invalidate();
            }
        });
        // The uri is the plain file path in the live folder; it is set last, so the listener is in
        // place before the video is prepared.
        Uri uri = Uri.parse(PathUtils.join(getFolderPath(), getVideoFileName()));
        videoView.setBannerId(bannerId);
        videoView.setVideoUri(activity, uri);
    }

    public String getStaticImageFileName() {
        return FileNameUtils.toFileName(getStaticImageKey());
    }

    public final boolean hasStaticImage() {
        // Checks only the live folder, not the staging folder.
        File bannerFile = new File(getFolderPath(), getStaticImageFileName());
        return bannerFile.exists();
    }

    /**
     * When the static image exists and isDownload is false, it returns at once with the file named
     * from the given url; a running static download gives a cancelled future and onFailure;
     * otherwise it downloads into the temp folder when isDownload is true and into the live folder
     * when it is false.
     */
    public ListenableFuture<File> fetchStatic(@Nullable TaskCallback<File> callback, LauncherBannerManager.LoadCallback loadCallback, boolean isDownload, String url, boolean isVideoLoader) {
        if (hasStaticImage() && !isDownload) {
            if (callback != null) {
                callback.onSuccess(new File(getFolderPath(), FileNameUtils.toFileName(url)));
            }
            Log.warn("LauncherBanner", "[Banner] " + getBannerId() + " exist, return");
            return Futures.immediateFuture(new File(getFolderPath(), FileNameUtils.toFileName(url)));
        }
        if (isDownloadingStatic) {
            if (callback != null) {
                callback.onFailure(new Throwable("this banner is downloading"));
            }
            Log.warn("LauncherBanner", "[Banner]" + getBannerId() + " is download, return");
            return Futures.immediateCancelledFuture();
        }
        if (isDownload) {
            return downloadStaticImage(callback, loadCallback, getTempFolder(), url);
        } else {
            return downloadStaticImage(callback, loadCallback, getFolder(), url);
        }
    }

    /**
     * Returns at once when the files are cached or an image download runs; otherwise the
     * downloader extracts into the live folder, and the map step yields the folder itself, not the
     * downloaded file.
     */
    public void downloadBanner(@Nullable TaskCallback<File> taskCallback, LauncherBannerManager.LoadCallback loadCallback) {
        if (isCached()) {
            if (taskCallback != null) {
                taskCallback.onSuccess(new File(getFolderPath(), getImageFileName()));
            }
            return;
        }
        if (isDownloadingMain) {
            if (taskCallback != null) {
                taskCallback.onFailure(new Throwable("this banner is downloading"));
            }
            return;
        }
        // When no temp file can be created the busy flag is never set and the callback gets a
        // failure.
        File currentCacheDir = DownloadFolderHelper.tryCreateTempDownloadFile(URI.create(url));
        if (currentCacheDir != null) {
            File finalCacheDir = getFolder();
            isDownloadingMain = true;
            imageFuture = SettableFuture.create();
            imageTask = new DownloadHandles.DownloadHandleBuilder()
                    .setUri(URI.create(url))
                    .setFile(currentCacheDir)
                    .setExtractDir(getFolder())
                    .setTimeout(NetworkDefaults.getRetryLimit())
                    .build(NetworkTaskManagerProvider.getNetworkTaskManager());
            imageTask.observeDefault()
                    .map(fileValue -> {
                        Log.debug("LauncherBanner", "[Banner] finish download image: " + url);
                        return finalCacheDir;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> {
                        loadCallback.onStart();
                        if (taskCallback != null) {
                            taskCallback.onComplete();
                        }
                        isDownloadingMain = false;
                        imageFuture = null;
                        imageTask = null;
                    })
                    .subscribe(file -> {
                        imageFuture.set(file);
                        if (taskCallback != null) {
                            taskCallback.onSuccess(file);
                        }
                    }, (throwable) -> {
                        imageFuture.setException(throwable);
                        if (taskCallback != null) {
                            taskCallback.onFailure(throwable);
                        }
                    });
        } else {
            if (taskCallback != null) {
                taskCallback.onFailure(new Throwable("create download file failed"));
            }
        }
    }

    @SuppressLint("CheckResult")
    public final ListenableFuture<File> downloadStaticImage(@Nullable TaskCallback<File> taskCallback, LauncherBannerManager.LoadCallback loadCallback, File currentCacheDir, String url) {
        // Created before the temp-file check, so the field holds a new future even when a failed
        // future is returned.
        staticImageFuture = SettableFuture.create();
        // The temp file sits in the download folder for this ad unit and comes from the url; the
        // finished file is then renamed into currentCacheDir.
        File tempFile = DownloadFolderHelper.getDownloadFile(DownloadFolderHelper.getDownloadFolder(LauncherBannerManager.createAdUnit(bannerId)), URI.create(url));

        if (tempFile != null) {
            if (!currentCacheDir.exists()) {
                currentCacheDir.mkdirs();
            }
            Log.debug("LauncherBanner", "[Banner] [DownloadTask] start download image: " + url);
            File finalCurrentCacheDir = currentCacheDir;
            staticImageTask = new DownloadHandles.DownloadHandleBuilder()
                    .setUri(URI.create(url))
                    .setFile(tempFile)
                    .setTimeout(NetworkDefaults.getRetryLimit())
                    .build(NetworkTaskManagerProvider.getNetworkTaskManager());
            // Set before subscribing, as in downloadImage.
            isDownloadingStatic = true;
            staticImageTask.observeDefault()
                    .map((fileValue) -> finishStaticImageDownload(finalCurrentCacheDir, url, fileValue))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> resetStaticImageDownload(taskCallback))
                    .subscribe(file -> onStaticImageDownloaded(loadCallback, taskCallback, file), throwable -> onStaticImageDownloadFailed(taskCallback, throwable));
            return staticImageFuture;
        }
        return Futures.immediateFailedFuture(new IOException("Create download file failed"));
    }

    /**
     * Runs on the main thread after onStaticImageDownloaded or onStaticImageDownloadFailed, so
     * onComplete comes after onSuccess or onFailure.
     */
    public final void resetStaticImageDownload(@Nullable TaskCallback<File> taskCallback) {
        if (taskCallback != null) {
            taskCallback.onComplete();
        }
        isDownloadingStatic = false;
        staticImageFuture = null;
        staticImageTask = null;
    }

    public final void onStaticImageDownloaded(LauncherBannerManager.LoadCallback loadCallback, @Nullable TaskCallback<File> taskCallback, File file) {
        // The future is completed before loadCallback.onStart and the task callback, so anyone
        // waiting on it sees the file first.
        staticImageFuture.set(file);
        loadCallback.onStart();
        if (taskCallback != null) {
            taskCallback.onSuccess(file);
        }
    }

    public final void onStaticImageDownloadFailed(@Nullable TaskCallback<File> taskCallback, Throwable throwable) {
        staticImageFuture.setException(throwable);
        if (taskCallback != null) {
            taskCallback.onFailure(throwable);
        }
    }

    public final void setClickListener(ImageView imageView, Activity activity) {
        imageView.setOnClickListener(createClickListener(activity));
    }

    public long getDisplayDuration() {
        // Banners with a local name always rotate after 3000 ms; others use the configured
        // rotation time.
        return LauncherBannerManager.mapLocalBannerName(bannerId) != null ? 3000 : displayDuration;
    }

    public Type getType() {
        return type;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public final void deleteFiles() {
        // If deleting the live folder throws, the staging folder is left in place and the error is
        // only logged.
        try {
            DirectoryUtils.deleteDirectory(getFolder());
            DirectoryUtils.deleteDirectory(getTempFolder());
        } catch (IOException e) {
            Log.errorWithThrowable("LauncherBanner", "deleteDirectory", e);
        }
    }

    /**
     * Futures are cancelled without interrupting; the downloads are stopped and both folders
     * deleted, so isCached turns false afterwards.
     */
    public void cancelDownloads() {
        if (imageFuture != null) {
            imageFuture.cancel(false);
        }
        if (imageTask != null) {
            imageTask.cancel();
        }
        if (videoFuture != null) {
            videoFuture.cancel(false);
        }
        if (videoTask != null) {
            videoTask.cancel();
        }
        deleteFiles();
    }

    public ListenableFuture<File> fetchBanner(@Nullable TaskCallback<File> callback, LauncherBannerManager.LoadCallback loadCallback, boolean isDownload, String url, boolean isVideoLoader) {
        // When cached and not staging, it returns at once with the file named from the url.
        if (isCached() && !isDownload) {
            if (callback != null) {
                callback.onSuccess(new File(getFolderPath(), FileNameUtils.toFileName(url)));
            }
            Log.warn("LauncherBanner", "[Banner] " + getBannerId() + " exist, return");
            return Futures.immediateFuture(new File(getFolderPath(), FileNameUtils.toFileName(url)));
        }
        // && binds tighter than ||: an image fetch is refused while an image download runs, a
        // video fetch while a video download runs; either may start while the other kind is
        // running.
        if (isDownloadingMain && !isVideoLoader || isDownloadingAlt && isVideoLoader) {
            if (callback != null) {
                callback.onFailure(new Throwable("this banner is downloading"));
            }
            Log.warn("LauncherBanner", "[Banner]" + getBannerId() + " is download, return");
            return Futures.immediateCancelledFuture();
        }
        // Example: isDownload true with isVideoLoader false stages an image download in the temp
        // folder; with isDownload false the file goes straight into the live folder.
        if (isDownload) {
            File tempDir = getTempFolder();
            return isVideoLoader ? downloadVideo(callback, loadCallback, tempDir, url) : downloadImage(callback, loadCallback, tempDir, url);
        } else {
            File finalCacheDir = getFolder();
            return isVideoLoader ? downloadVideo(callback, loadCallback, finalCacheDir, url) : downloadImage(callback, loadCallback, finalCacheDir, url);
        }
    }

    @SuppressLint("CheckResult")
    public final ListenableFuture<File> downloadImage(@Nullable TaskCallback<File> taskCallback, LauncherBannerManager.LoadCallback loadCallback, File currentCacheDir, String url) {
        imageFuture = SettableFuture.create();
        File tempFile = DownloadFolderHelper.getDownloadFile(DownloadFolderHelper.getDownloadFolder(LauncherBannerManager.createAdUnit(bannerId)), URI.create(url));

        if (tempFile != null) {
            if (!currentCacheDir.exists()) {
                currentCacheDir.mkdirs();
            }
            Log.debug("LauncherBanner", "[Banner] [DownloadTask] start download image: " + url);
            File finalCurrentCacheDir = currentCacheDir;
            imageTask = new DownloadHandles.DownloadHandleBuilder()
                    .setUri(URI.create(url))
                    .setFile(tempFile)
                    .setTimeout(NetworkDefaults.getRetryLimit())
                    .build(NetworkTaskManagerProvider.getNetworkTaskManager());
            // The flag is set before the subscription, so a completion that arrives first resets it.
            isDownloadingMain = true;
            imageTask.observeDefault()
                    .map((fileValue) -> finishImageDownload(finalCurrentCacheDir, url, fileValue))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> resetImageDownload(taskCallback))
                    .subscribe(file -> onImageDownloaded(loadCallback, taskCallback, file), throwable -> onImageDownloadFailed(taskCallback, throwable));
            return imageFuture;
        }
        return Futures.immediateFailedFuture(new IOException("Create download file failed"));
    }

    /**
     * Clears flag, future and task together, so fetchBanner can start a new image download
     * afterwards.
     */
    public final void resetImageDownload(@Nullable TaskCallback<File> taskCallback) {
        if (taskCallback != null) {
            taskCallback.onComplete();
        }
        isDownloadingMain = false;
        imageFuture = null;
        imageTask = null;
    }

    /**
     * Also used when staging, so loadCallback.onStart fires whether the file went to the live or
     * the temp folder.
     */
    public final void onImageDownloaded(LauncherBannerManager.LoadCallback loadCallback, @Nullable TaskCallback<File> taskCallback, File file) {
        imageFuture.set(file);
        loadCallback.onStart();
        if (taskCallback != null) {
            taskCallback.onSuccess(file);
        }
    }

    public final void onImageDownloadFailed(@Nullable TaskCallback<File> taskCallback, Throwable throwable) {
        imageFuture.setException(throwable);
        if (taskCallback != null) {
            taskCallback.onFailure(throwable);
        }
    }

    @SuppressLint("CheckResult")
    public final ListenableFuture<File> downloadVideo(@Nullable TaskCallback<File> taskCallback, LauncherBannerManager.LoadCallback loadCallback, File currentCacheDir, String url) {
        videoFuture = SettableFuture.create();
        File tempFile = DownloadFolderHelper.getDownloadFile(DownloadFolderHelper.getDownloadFolder(LauncherBannerManager.createAdUnit(bannerId)), URI.create(url));

        if (tempFile != null) {
            if (!currentCacheDir.exists()) {
                currentCacheDir.mkdirs();
            }
            Log.debug("LauncherBanner", "[Banner] [DownloadTask] start download image: " + url);
            File finalCurrentCacheDir = currentCacheDir;
            videoTask = new DownloadHandles.DownloadHandleBuilder()
                    .setUri(URI.create(url))
                    .setFile(tempFile)
                    .setTimeout(NetworkDefaults.getRetryLimit())
                    .build(NetworkTaskManagerProvider.getNetworkTaskManager());
            // Set before subscribing, as in downloadImage.
            isDownloadingAlt = true;
            videoTask.observeDefault()
                    .map((fileValue) -> finishVideoDownload(finalCurrentCacheDir, url, fileValue))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> resetVideoDownload(taskCallback))
                    .subscribe(file -> onVideoDownloaded(loadCallback, taskCallback, file), throwable -> onVideoDownloadFailed(taskCallback, throwable));
            return videoFuture;
        }
        return Futures.immediateFailedFuture(new IOException("Create download file failed"));
    }

    /**
     * Clears the video flag, future and task, so a new video fetch can start.
     */
    public final void resetVideoDownload(@Nullable TaskCallback<File> taskCallback) {
        if (taskCallback != null) {
            taskCallback.onComplete();
        }
        isDownloadingAlt = false;
        videoFuture = null;
        videoTask = null;
    }

    public final void onVideoDownloaded(LauncherBannerManager.LoadCallback loadCallback, @Nullable TaskCallback<File> taskCallback, File file) {
        videoFuture.set(file);
        loadCallback.onStart();
        if (taskCallback != null) {
            taskCallback.onSuccess(file);
        }
    }

    public final void onVideoDownloadFailed(@Nullable TaskCallback<File> taskCallback, Throwable throwable) {
        videoFuture.setException(throwable);
        if (taskCallback != null) {
            taskCallback.onFailure(throwable);
        }
    }

    public final boolean isCached() {
        // Example: with hasVideo true and only the image present this returns false; without a
        // video both files are not needed, only the image.
        File bannerFile = new File(getFolderPath(), getImageFileName());
        if (hasVideo) {
            File videoFile = new File(getFolderPath(), getVideoFileName());
            return videoFile.exists() && bannerFile.exists();
        } else {
            return bannerFile.exists();
        }
    }

    public String getVideoFileName() {
        return FileNameUtils.toFileName(getVideoKey());
    }

    public String getImageFileName() {
        return FileNameUtils.toFileName(getImageKey());
    }

    /**
     * Swaps the staged "_temp" folder into the live folder. It is skipped while any image, video
     * or static image downloads and while the live folder lacks the cached files. The live folder is deleted
     * before the copy, so an IOException during the copy can leave it empty or partly filled.
     */
    public void applyPendingUpdate() {
        // Example: an image download that is still running blocks the swap even when "_temp" holds
        // a complete update; the next call after it ends copies it.
        if (!isDownloadingMain && !isDownloadingAlt && !isDownloadingStatic && isCached()) {
            File temp = getTempFolder();
            File finalCacheDir = getFolder();
            if (temp.exists() && temp.isDirectory()) {
                try {
                    Log.warn("LauncherBanner", "[Banner] doPendingUpdate:" + getBannerId());
                    FileUtils.deleteRecursively(finalCacheDir);
                    FileUtils.copyFileOrDirectory(temp, finalCacheDir);
                    FileUtils.deleteRecursively(temp);
                } catch (IOException e) {
                    Log.debug("LauncherBanner", "" + e);
                }
            }
        }
    }

    public boolean isAvailable() {
        // Banners with a local name count as available without any files; others only once their
        // files are cached.
        return (LauncherBannerManager.mapLocalBannerName(bannerId) != null) ? true : isCached();
    }

    public void logShow() {
        YMKLauncherBannerEvent.Builder builder = new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.SHOW).setBannerId(bannerId);
        YMKLauncherBannerEvent.BannerStatus status = getBannerStatus();
        // NOT_LIVE is never attached; since the base getBannerStatus returns NOT_LIVE, only
        // subclasses that override it send a status.
        if (status != YMKLauncherBannerEvent.BannerStatus.NOT_LIVE) {
            builder.setBannerStatus(status);
        }
        builder.setBannerSequence(this)
                .submit();
    }

    public void logClick() {
        // Same status rule as logShow, for the click event.
        YMKLauncherBannerEvent.Builder builder = new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.CLICK).setBannerId(bannerId);
        YMKLauncherBannerEvent.BannerStatus status = getBannerStatus();
        if (status != YMKLauncherBannerEvent.BannerStatus.NOT_LIVE) {
            builder.setBannerStatus(status);
        }
        builder.setBannerSequence(this)
                .submit();
    }

    public String getImageKey() {
        // Tall screens pick the 16:9 variant and others the 4:3 one; the file names are built from
        // these keys, so the screen class at each call decides which file is looked up.
        return BannerUtils.getImageUrl(StatusBarHelper.isTallScreen() ? BannerUtils.BannerARTypes.banner_16to9 : BannerUtils.BannerARTypes.banner_4to3, variants);
    }

    public String getStaticImageKey() {
        return BannerUtils.getStaticImageUrl(StatusBarHelper.isTallScreen() ? BannerUtils.BannerARTypes.banner_16to9 : BannerUtils.BannerARTypes.banner_4to3, variants);
    }

    public String getVideoKey() {
        return BannerUtils.getVideoUrl(StatusBarHelper.isTallScreen() ? BannerUtils.BannerARTypes.banner_16to9 : BannerUtils.BannerARTypes.banner_4to3, variants);
    }

    public static BannerViewPagerController getCallback(LauncherBanner banner) {
        return banner.callback;
    }

    public void setAdController(AdEventListener adController) {
    }

    public int getWidth() {
        return width;
    }

    public void stopVideo() {
        // A collected or never-bound view is skipped.
        AsyncTextureVideoView videoView = videoViewRef.get();
        if (videoView != null) {
            videoView.stop();
        }
    }

    public Fragment createFragment() {
        return BannerFragment.newInstance(getBannerId());
    }

    public void resumeVideo() {
        AsyncTextureVideoView videoView = videoViewRef.get();
        if (videoView != null) {
            // The primary banner plays and the others pause, and both rewind to the start.
            if (isPrimary) {
                videoView.play();
            } else {
                videoView.pause();
            }
            videoView.seekTo(0);
        }
    }

    public boolean isDeniedBySubscription() {
        // The match ignores case, so "Subscribed" also denies the banner.
        for (final String tag : tags) {
            if ("subscribed".equalsIgnoreCase(tag)) {
                Log.info("LauncherBanner", "isDenyBannerSubscribed, id: " + getBannerId());
                return true;
            }
        }
        return false;
    }

    public void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public class ClickListener implements View.OnClickListener {

        @Override
        @CallSuper
        public void onClick(View v) {
            logClick();
        }
    }

    public YMKLauncherBannerEvent.BannerStatus getBannerStatus() {
        // The base class never reports a live status.
        return YMKLauncherBannerEvent.BannerStatus.NOT_LIVE;
    }
}
