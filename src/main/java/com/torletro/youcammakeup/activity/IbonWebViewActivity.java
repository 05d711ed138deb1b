/*
 * Hosts a web page that shows the collage images and can upload one of them to get a QR code. On
 * creation, a cached Completable loads the collage templates into a CollagePagerAdapter off the
 * main thread, behind a busy indicator. Page script calls the bridge registered as "control", and
 * those commands wait on that same Completable before they read collage paths from the adapter.
 * Collage files are read as base64 text. That text is either returned to the page as a JSON array
 * of URLs, or decoded, saved as a JPEG and uploaded, and the replies go back as javascript: calls.
 * Saved upload files are deleted in onDestroy, and the static dismiss listener fires once when
 * back leaves the page.
 */
package com.torletro.youcammakeup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.utility.js.JsActions;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.pages.editview.savemylook.collage.CollagePagerAdapter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.utility.IbonManager;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.torletro.youcammakeup.widgetpool.collageBasicView.CollageTemplateSource;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewThrottler2;

import common.ThreadHelper;

import device.DeviceIdProvider;

import com.pf.common.rx.ErrorHandler;

import io.reactivex.subjects.CompletableSubject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import app.network.response.ResourceUrl;

import org.json.JSONException;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.internal.functions.Functions;

import io.reactivex.schedulers.Schedulers;

public class IbonWebViewActivity extends WebViewerExActivity
{
    private static final String TAG = "IbonWebViewActivity";

    /**
     * Built in onCreate and filled by loadCollages; every bridge command reads collage paths from
     * it by index, and it is released in onDestroy.
     */
    private CollagePagerAdapter collagePagerAdapter;
    private final CollagePagerAdapter.AddDirection addDirection = CollagePagerAdapter.AddDirection.Front;
    /**
     * Cached result of loadCollages, so the loading runs once and setupAllCollage, subscribing
     * later, gets the same completion or error replayed.
     */
    private Completable pendingCollage;
    private boolean hideTopBar;
    /**
     * Set only by the backToLauncher bridge command; makes handleBack start LauncherActivity
     * instead of deferring to the superclass.
     */
    private boolean backToLauncher;
    private boolean backTargetFinish;
    /**
     * Static, so one listener is shared by all instances; handleBack calls it at most once with a
     * null dialog and then clears it.
     */
    private static DialogInterface.OnDismissListener onDismissListener;
    /**
     * Files written for uploads, collected by the bridge's loaders and deleted in onDestroy.
     */
    private final List<File> tempFiles = new ArrayList<>();

    public static void setDismissListener(DialogInterface.OnDismissListener dismissListener)
    {
        onDismissListener = dismissListener;
    }

    @Override
    public String getPageTag()
    {
        return "SharePageWebViewActivity";
    }

    @Override
    public boolean shouldIntercept(Uri prefix)
    {
        // With the HideTopBar extra set, every prefix is intercepted without asking the
        // superclass.
        return hideTopBar || super.shouldIntercept(prefix);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            hideTopBar = intent.getBooleanExtra("HideTopBar", false);
            backTargetFinish = intent.getBooleanExtra(getString(R.string.BACK_TARGET_FINISH), false);
        }
        if (null != webView) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setTextZoom(100);
        }
        collagePagerAdapter = new CollagePagerAdapter(this);
        // Needs the adapter built on the line above; starts loading at once so a later
        // setAllCollage command can wait on pendingCollage.
        prepareCollageImages();
        // Resizes the window when the soft keyboard opens, so page inputs are not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Turns the adapter's load callback into a Completable: the subject is returned right away and
     * finishes only when notifyCollageLoaded runs after addCollages adds the templates at the
     * front.
     */
    private CompletableSource showCollages(@NonNull List<CollageTemplateSource.Template> collageTemplates)
    {
        CompletableSubject subject = CompletableSubject.create();
        float heightRatio = 0.65f;
        // Registered before addCollages so the callback reaches this subject even if it fires
        // during the call.
        collagePagerAdapter.setOnCollageLoadedListener(() -> notifyCollageLoaded(subject));
        collagePagerAdapter.addCollages(addDirection, collageTemplates, false, heightRatio);
        return subject;
    }

    // Completes the subject when the adapter holds collages, fails it otherwise
    private void notifyCollageLoaded(CompletableSubject subject)
    {
        if (!ConditionalGuards.activityCondition(this).isValid()) {
            return;
        }
        if (collagePagerAdapter.getCount() > 0) {
            subject.onComplete();
        } else {
            subject.onError(new RuntimeException("collagePagerAdapter return empty collage"));
        }
    }

    /**
     * Throwing turns an empty or missing template list into an error of the loadCollages chain, so
     * setupAllCollage reports failure instead of building an empty list.
     */
    private static List<CollageTemplateSource.Template> loadCollageTemplates()
    {
        List<CollageTemplateSource.Template> collages =
                CollageTemplateSource.getInstance().getTemplates(PreferenceHelper.getIbonCollages());
        if (CollectionUtils.isCollectionEmpty(collages)) {
            throw new RuntimeException("collages do not exist");
        }
        return collages;
    }


    /**
     * Steps run in order: register source keys, look up the templates named by the Ibon collage
     * preference, then show them; cache() makes every later subscriber share this single run.
     */
    private Completable loadCollages()
    {
        return
                // Register the collage source keys before loading the templates.
                Completable.fromRunnable(() -> {
                         final ImmutableList<Long> keys = ImmutableList.of(-10L, -11L);
                         StatusManager.getInstance().setCollageSources(keys);
                     })
                        .andThen(Single.fromCallable(IbonWebViewActivity::loadCollageTemplates))
                        .flatMapCompletable(this::showCollages)
                        .cache();
    }

    private void prepareCollageImages()
    {
        // The busy session is closed by doOnTerminate on success or error.
        final BusySession busySession = activityHelper.startBusySession();
        pendingCollage = loadCollages();
        activityHelper
                .addDisposable(Completable.mergeArrayDelayError(pendingCollage).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(busySession::close)
                        .subscribe(Functions.EMPTY_ACTION,
                                (throwable) -> Log.debugWithThrowable(TAG, "prepare image failed", throwable)));
    }

    @Override
    public void onDestroy()
    {
        collagePagerAdapter.release();
        for (File file : tempFiles) {
            FileUtils.deleteRecursively(file);
        }
        super.onDestroy();
    }

    @Override
    public boolean handleBack()
    {
        // History inside the page takes priority: while the page can go back, back only navigates
        // it and none of the closing steps below run.
        if ((null != webView) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Cleared right after the call so a repeated back cannot fire it twice; it gets null
        // because no dialog is involved.
        if (null != onDismissListener) {
            onDismissListener.onDismiss(null);
            onDismissListener = null;
        }
        if (null != webView) {
            // Blanks the page and drops its cache and history before leaving.
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearView();
            webView.loadUrl("about:blank");
        }
        // BACK_TARGET_FINISH is checked before backToLauncher, so when both are set the activity
        // just finishes.
        if (backTargetFinish) {
            finish();
            return true;
        }
        if (backToLauncher) {
            startActivity(new Intent(this.getApplicationContext(), LauncherActivity.class));
            finish();
            return true;
        }
        return super.handleBack();
    }

    @Override
    public void setupWebView(@NonNull WebView webView)
    {
        super.setupWebView(webView);
        // The page reaches the bridge as the global control and calls control.action(command,
        // paramsJson).
        webView.addJavascriptInterface(new JsBridge(), "control");
    }

    /**
     * Base64 text becomes bytes and then a Bitmap; BitmapFactory returns null when the bytes are
     * not an image.
     */
    private static Bitmap decodeBase64Bitmap(String collageDataUri)
    {
        final byte[] data = Base64.decode(collageDataUri, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Shared by the upload and URL paths, which both treat a collage file's content as base64
     * text.
     */
    private static String readFileContent(File file)
    {
        return readFileSafely(file);
    }

    /**
     * Any read failure, such as a missing file, is logged and becomes an empty string, which the
     * URL path drops.
     */
    private static String readFileSafely(File file)
    {
        try {
            return readFile(file);
        } catch (Exception ex) {
            Log.debugWithThrowable(TAG, "readFile", ex);
        }
        return "";
    }

    /**
     * Appends only the count each read returns, until read gives -1 at end of file;
     * try-with-resources closes the reader even on error.
     */
    private static String readFile(File file) throws IOException
    {
        try (Reader in = new FileReader(file)) {
            final char[] readBuffer = new char[8192];
            StringBuilder fileData = new StringBuilder();
            int readCount;

            while ((readCount = in.read(readBuffer)) >= 0) {
                fileData.append(readBuffer, 0, readCount);
            }
            return fileData.toString();
        }
    }

    /**
     * Parsed from setAllCollage params; targetid defaults to empty and is echoed back unchanged in
     * the setAllCollage script.
     */
    @Gsonlizable
    @SuppressWarnings("WeakerAccess")
    public static final class TargetRequest
    {
        @SerializedName("targetid")
        private String targetId = "";
    }

    /**
     * photonumber is an adapter index and the key of the cached loader, and defaults to 0 when
     * absent.
     */
    @Gsonlizable
    @SuppressWarnings("WeakerAccess")
    public static final class UploadRequest
    {
        @SerializedName("photonumber")
        private int photoNumber;
        @SerializedName("targetid")
        private String targetId = "";
    }

    /**
     * Only the urls field is emitted, as the JSON array handed to the page.
     */
    @Gsonlizable
    public static final class CollageUrls {
        @Gsonlizable
        public static final class UrlItem {
            private String url = "";
        }
        private List<UrlItem> urls = new ArrayList<>();

        /**
         * Each read subscribes on the io scheduler, so buildUrlsAsync can read the files in
         * parallel.
         */
        private static Single<String> loadDataUriAsync(String path) {
            return Single.fromCallable(() -> toBase64DataUri(path))
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The file text is used as the base64 payload itself, the same text loadCollageImage
         * decodes; an empty read yields empty, which toJsonFromArray drops.
         */
        private static String toBase64DataUri(String path) {
            File file = new File(path);
            String base64 = readFileContent(file);
            if (TextUtils.isEmpty(base64)) {
                return "";
            }
            return "data:image/jpeg;base64," + base64;
        }

        /**
         * Zip keeps task order, so URLs follow adapter order however the reads finish; empty paths
         * are skipped, so list positions can differ from adapter indices. With no paths the zip
         * gets no sources and signals an error.
         */
        static Single<String> buildUrlsAsync(@NonNull CollagePagerAdapter adapter,
                                              @NonNull Gson gson) {
            List<Single<String>> tasks = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                String path = adapter.getCollagePath(i);
                if (!TextUtils.isEmpty(path)) {
                    tasks.add(loadDataUriAsync(path));
                }
            }
            return Single.zip(tasks, objects -> toJsonFromArray(objects, gson));
        }

        static @NonNull List<UrlItem> collectAdapterUrls(@NonNull CollagePagerAdapter adapter) {
            List<UrlItem> urlItems = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                String path = adapter.getCollagePath(i);
                if (!TextUtils.isEmpty(path)) {
                    UrlItem item = new UrlItem();
                    item.url = "file://" + path;
                    urlItems.add(item);
                }
            }
            return urlItems;
        }

        static @NonNull String toJsonFromAdapter(@NonNull CollagePagerAdapter adapter,
                                                  @NonNull Gson gson) {
            List<UrlItem> urlItems = collectAdapterUrls(adapter);
            if (CollectionUtils.isCollectionEmpty(urlItems)) {
                return "";
            }
            CollageUrls collageUrls = new CollageUrls();
            collageUrls.urls = urlItems;
            return gson.toJsonTree(collageUrls).getAsJsonObject().get("urls").toString();
        }

        /**
         * Values come in zip order, each a String from toBase64DataUri; empty ones are dropped.
         */
        static String toJsonFromArray(@NonNull Object[] values, @NonNull Gson gson) {
            List<UrlItem> urlItems = new ArrayList<>();
            for (Object value : values) {
                String url = (String) value;
                if (!TextUtils.isEmpty(url)) {
                    UrlItem item = new UrlItem();
                    item.url = url;
                    urlItems.add(item);
                }
            }
            if (CollectionUtils.isCollectionEmpty(urlItems)) {
                return "";
            }
            CollageUrls collageUrls = new CollageUrls();
            collageUrls.urls = urlItems;
            return gson.toJsonTree(collageUrls).getAsJsonObject().get("urls").toString();
        }

        static Single<String> buildUrlsLazily(@NonNull CollagePagerAdapter adapter,
                                               @NonNull Gson gson) {
            // The adapter is read only on subscription, so the paths reflect it at that moment.
            return Single.fromCallable(() -> toJsonFromAdapter(adapter, gson));
        }

        public static Single<String> chooseUrlSource(@NonNull CollagePagerAdapter adapter,
                                                      @NonNull Gson gson) {
            if (IbonManager.hasIbonUrl()) {
                return buildUrlsAsync(adapter, gson);
            }
            return buildUrlsLazily(adapter, gson);
        }
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, not the main thread,
     * hence the synchronized image cache and the main-thread posts for back commands.
     */
    public class JsBridge
    {
        /**
         * One cached loader per photo number, so repeated uploads of a photo reuse the file saved
         * first; failed loaders are removed so the next request retries.
         */
        private final SparseArray<Single<File>> pendingImages = new SparseArray<>();
        private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

        @JavascriptInterface
        public void action(String command, String paramsJson) {
            Log.debug(TAG, "action command " + command + " params "+ paramsJson);
            // Commands match case-insensitively; an unknown command is only logged.
            if ("setAllCollage".equalsIgnoreCase(command)) {
                setupAllCollage(paramsJson);
            } else if ("backToCamera".equalsIgnoreCase(command)) {
                backToCamera();
            } else if ("backToLauncher".equalsIgnoreCase(command)) {
                backToLauncher();
            } else if ("ibonUpload".equalsIgnoreCase(command)) {
                uploadIbonImage(paramsJson);
            }
        }

        /**
         * For an id already cached, the targetFile of later calls is ignored and the file from the
         * first call is reused.
         */
        private synchronized Single<File> getOrLoadImage(int id, @Nullable File targetFile) {
            Single<File> loader = pendingImages.get(id);
            if (null == loader) {
                loader = createImageLoader(id, targetFile);
                pendingImages.append(id, loader);
            }
            return loader;
        }

        /**
         * defer delays the file work until subscription. doOnSuccess and doOnError sit before
         * cache, so the file is recorded once and a failure clears the entry, while cache replays
         * the result to later subscribers.
         */
        private Single<File> createImageLoader(int id, @Nullable File targetFile) {
            return
                    Single.defer(() -> loadCollageImage(id, targetFile))
                            .doOnSuccess(this::addTempFile)
                            .doOnError((throwable) -> onImageLoadError(id, throwable))
                            .cache();
        }

        private File createShareImageFile() {
            final String folder = DownloadFolderHelper.getDownloadFolderPath();
            final long ts = System.nanoTime();
            // nanoTime gives each call its own folder, e.g. folder /d and ts 42 give
            // /d/consultation_share_image/42/look_detail.jpg.
            File outputFile = new File(folder + "/consultation_share_image/" + ts + "/look_detail.jpg");
            outputFile.getParentFile().mkdirs();
            return outputFile;
        }

        private SingleSource<File> loadCollageImage(int id, File targetFile) {
            // id is an adapter index; the file's base64 text is decoded into a Bitmap, which is
            // then written to targetFile.
            String rawCollage = collagePagerAdapter.getCollagePath(id);
            if (TextUtils.isEmpty(rawCollage)) {
                return Single.error(new RuntimeException("collage image path is empty"));
            }
            return Single.fromCallable(() -> readFileContent(new File(rawCollage)))
                    .map(IbonWebViewActivity::decodeBase64Bitmap)
                    .map(bmp -> saveBitmapToFile(targetFile, bmp));
        }

        private File saveBitmapToFile(File file, Bitmap bmp) {
            // A null file means an Exporter output file, with the folder created first when
            // missing; a failed creation throws and becomes the loader's error.
            if (null == file) {
                File outputFolder = new File(Exporter.getOutputFolderPath());
                if (!Exporter.hasOutputFolder() && !Exporter.createFolder(null, outputFolder)) {
                    throw new RuntimeException("Create out put folder failed");
                }
                file = new File(Exporter.getOutputFilePath(".jpg"));
            }
            Bitmaps.Saver.FileSaver.save(bmp, file);
            return file;
        }

        private void addTempFile(File file) {
            tempFiles.add(file);
        }

        private void onImageLoadError(int id, Throwable ignore) {
            // The throwable is unused here; the upload chain's error handler reports it.
            removeImage(id);
        }

        private Uri toUri(ResourceUrl resourceUrl) {
            return Uri.parse(resourceUrl.getUrl());
        }

        private SingleSource<Uri> uploadFile(File file) {
            return new Factory.FileUploadTask(file).execute()
                    .map(this::toUri);
        }

        private void uploadIbonImage(String rawParams) {
            UploadRequest task = gson.fromJson(rawParams, UploadRequest.class);
            if (getThrottler().tryAcquire(ViewThrottler2.TIMEOUT, TimeUnit.MILLISECONDS, null)) {
                return;
            }

            // Loads or reuses the saved image for the photo number, uploads it, then sends the
            // hosted URL to the page or closes its dialog on failure.
            activityHelper.addDisposable(getOrLoadImage(task.photoNumber, createShareImageFile())
                    .flatMap(this::uploadFile) // Load the image and upload it
                    .subscribe(this::onUploadSuccess, this::onUploadError));
        }

        private void onUploadSuccess(Uri uri) {
            final String url = uri.toString();
            final String deviceId = DeviceIdProvider.getDeviceId(IbonWebViewActivity.this);
            // runJsEvent is given a supplier of the event, and the event itself builds the script.
            runJsEvent(() -> buildSetQrCodeAction(url, deviceId));
        }

        private String buildSetQrCodeScript(String url, String deviceId) {
            // URL U and device id D give javascript:setIbonQRCode('U','D'); both are placed inside
            // single quotes as given.
            return "javascript:setIbonQRCode('" + url + "','" + deviceId + "')";
        }

        private JsActions.JsEvent buildSetQrCodeAction(String url, String deviceId) {
            return () -> buildSetQrCodeScript(url, deviceId);
        }

        private String closeDialogScript() {
            return "javascript:closeDialog()";
        }

        private JsActions.JsEvent closeDialogAction() {
            return this::closeDialogScript;
        }

        /**
         * Passes the error to the default handler, then asks the page to close its dialog.
         */
        private void onUploadError(Throwable e) throws PackageManager.NameNotFoundException, IOException,
                InterruptedException, ExecutionException, JSONException {
            ErrorHandler.DEFAULT.accept(e);
            runJsEvent(this::closeDialogAction);
        }

        private synchronized void removeImage(int id) {
            pendingImages.remove(id);
        }

        private SingleSource<String> buildAdapterUrls() {
            return CollageUrls.chooseUrlSource(collagePagerAdapter, gson);
        }

        private void onAllCollageReady(TargetRequest task, String result) {
            // An empty result skips setAllCollage, but showFreeDialog is requested either way,
            // after setAllCollage when both run.
            if (!TextUtils.isEmpty(result)) {
                String targetId = task.targetId;
                runJsEvent(() -> buildAllCollageAction(result, targetId));
            }
            String deviceId = DeviceIdProvider.getDeviceId(IbonWebViewActivity.this);
            runJsEvent(() -> buildFreeDialogAction(deviceId));
        }

        private String buildAllCollageScript(String urls, String targetId) {
            return "javascript:setAllCollage('" + urls + "','" + targetId + "')";
        }

        private JsActions.JsEvent buildAllCollageAction(String urls, String targetId) {
            return () -> buildAllCollageScript(urls, targetId);
        }
        private JsActions.JsEvent buildFreeDialogAction(String deviceId) {
            return () -> buildFreeDialogScript(deviceId);
        }

        /**
         * Also reached when collage loading failed, since pendingCollage replays its error; the
         * page only gets closeDialog.
         */
        private void onAllCollageError(Throwable throwable) {
            Log.warnWithThrowable(TAG, "setupAllCollage failed", throwable);
            runJsEvent(this::closeDialogActionFallback);
        }

        private String closeDialogScriptFallback() {
            return "javascript:closeDialog()";
        }

        private JsActions.JsEvent closeDialogActionFallback() {
            return this::closeDialogScriptFallback;
        }

        private String buildFreeDialogScript(String deviceId) {
            return "javascript:showFreeDialog('" + deviceId + "')";
        }

        private void setupAllCollage(String rawParams) {
            TargetRequest task = gson.fromJson(rawParams, TargetRequest.class);
            // Waits for the cached collage load, then moves to io to build URLs; defer makes
            // chooseUrlSource run after loading, so it sees the filled adapter. If loading has
            // already finished, the wait ends at once.
            activityHelper.addDisposable(pendingCollage.observeOn(Schedulers.io())
                    .andThen(Single.defer(this::buildAdapterUrls))
                    .subscribe(result -> onAllCollageReady(task, result), this::onAllCollageError));
        }

        private void backToCamera() {
            // Posted to the main thread because bridge calls arrive on a WebView thread; goes
            // through the same back handling as the back key.
            ThreadHelper.runOnMainThread(IbonWebViewActivity.this::handleBack);
        }

        private void backToLauncher() {
            ThreadHelper.runOnMainThread(() -> {
                // Set on the main thread just before handleBack; if the page can still go back,
                // only the page navigates and the flag stays set for a later back.
                backToLauncher = true;
                IbonWebViewActivity.this.handleBack();
            });
        }
    }
}
