/*
 * Downloads collage templates, has a CollagePagerAdapter render them, crops each rendered image to
 * at most a 0.65 width-to-height ratio and overwrites it, then serves the results to the hosted
 * page through a JavaScript bridge. The preparation chain is cached in a field, so the bridge's
 * setAllCollage command waits on the same run instead of starting a new one, and only then sends
 * file URLs and a unique id to the page. The ibonUpload command saves one collage to a temp file,
 * uploads it and sends the returned URI back to the page. Back handling first walks web history,
 * then blanks the page and finishes, opens the launcher or defers to the base class.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torletro.uma.UMAUniqueID;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.TempFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.pages.editview.savemylook.collage.CollagePagerAdapter;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.consultation.CollageDownloadTask;
import com.torletro.youcammakeup.consultation.ConsultationJsCommands;
import com.torletro.youcammakeup.consultation.ConsultationShareImageUnit;
import com.torletro.youcammakeup.widgetpool.collageBasicView.CollageTemplateSource;
import com.pf.common.AppContext;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.CompletableSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import w.dialogs.AlertDialog;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.activity.WebViewerExActivity;

public class IbonWebViewActivity extends WebViewerExActivity {
    /**
     * Static, so it is shared by every instance; handleBackPressed fires it once and clears it
     * when no web history remains.
     */
    private static DialogInterface.OnDismissListener dismissListener;
    private static final String TAG = "IbonWebViewActivity";

    /**
     * Rendered templates are added at the front of the adapter.
     */
    private final CollagePagerAdapter.AddDirection addDirection = CollagePagerAdapter.AddDirection.Front;

    private CollagePagerAdapter adapter;
    /**
     * Set by prepareCollageImage; because the chain ends in cache(), later subscribers get the
     * stored completion or error instead of repeating the download.
     */
    private Completable disposable;
    private final ConsultationShareImageUnit shareImageUnit = ConsultationShareImageUnit.newInstance();
    /**
     * Written by the upload chain's success callback, which may run off the main thread, and read
     * in onDestroy to delete only the most recently saved share file.
     */
    private volatile File shareImageFile;

    /**
     * Set by the page's backToLauncher command so that the next back handling starts
     * LauncherActivity.
     */
    private boolean launcherRequested;
    private boolean hideTopBar;
    private boolean finishOnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // With hideTopBar set, shouldOverrideUrl returns true for every URI.
            hideTopBar = intent.getBooleanExtra("HideTopBar", false);
            finishOnBack = intent.getBooleanExtra(getString(R.string.BACK_TARGET_FINISH), false);
        }
        if (webView != null) {
            // A fixed 100 percent text zoom stops the system font scale from changing the page's
            // text size.
            webView.getSettings().setTextZoom(100);
        }

        // The adapter has to exist before prepareCollageImage, because exportCollageImages
        // registers its finish listener on it.
        adapter = new CollagePagerAdapter(this);
        prepareCollageImage();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroy() {
        adapter.release();

        if (shareImageFile != null) {
            FileUtils2.delete(shareImageFile);
        }

        super.onDestroy();
    }

    public static void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public boolean handleBackPressed() {
        // Web history is consumed first; only when the page cannot go back does the activity
        // itself leave.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            if (IbonWebViewActivity.dismissListener != null) {
                // The dialog argument is null; clearing the field keeps the listener from firing
                // twice.
                IbonWebViewActivity.dismissListener.onDismiss(null);
                IbonWebViewActivity.dismissListener = null;
            }
            if (webView != null) {
                // The page is wiped and replaced with about:blank before the activity finishes or
                // hands over.
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearView();
                webView.loadUrl("about:blank");
            }

            // finishOnBack is checked before launcherRequested, so when both are set the activity
            // just finishes.
            if (finishOnBack) {
                finish();
                return true;
            }
            if (launcherRequested) {
                startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
                finish();
                return true;
            }
            return super.handleBackPressed();
        }
    }

    private void prepareCollageImage() {
        // doFinally closes the busy indicator whether the chain completes or fails.
        final BusyIndicatorHandle busyHandle = activityHelper.showBusyIndicator();

        disposable = buildPrepareChain();
        // Errors are only logged here; the chain's own doOnError shows the dialog to the user.
        activityHelper.addDisposable(
                Completable
                        .wrap(disposable)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                busyHandle.close();
                            }
                        })
                        .subscribe(Functions.EMPTY_ACTION, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                Log.d(TAG, "prepare image failed", e);
                            }
                        })
        );
    }

    /**
     * Steps run in order: set the image ids, download the Ibon collage templates, render and crop
     * them, switch to the main thread for the error dialog, then cache the outcome for later
     * subscribers.
     */
    private Completable buildPrepareChain() {
        return Completable
                .fromRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The two fixed negative ids are handed to StatusManager before any
                        // download starts.
                        ImmutableList<Long> productIds = ImmutableList.of(-10L, -11L);
                        StatusManager.getInstance().setImageIds(productIds);
                    }
                })
                .andThen(CollageDownloadTask.download(PreferenceHelper.getIbonCollages()))
                .flatMapCompletable(new Function<List<CollageTemplateSource.CollageTemplateItem>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<CollageTemplateSource.CollageTemplateItem> list) throws Exception {
                        return exportCollageImages(list);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // When the access check fails, no dialog is shown and the error only
                        // reaches the logger.
                        if (!AccessChecker.of(IbonWebViewActivity.this).pass()) {
                            return;
                        }
                        new AlertDialog.AlertDialogBuilder(IbonWebViewActivity.this)
                                .setDefaultStyle()
                                .setMessage(R.string.consultation_no_collage)
                                .setPositiveButton(R.string.dialog_Ok, AccessChecker.wrap(AccessChecker.of(IbonWebViewActivity.this),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Pressing OK runs the same back logic as a hardware
                                                // back press.
                                                IbonWebViewActivity.this.handleBackPressed();
                                            }
                                        }))
                                .show();
                    }
                })
                .cache();
    }

    /**
     * Turns the adapter's callback-based rendering into a Completable: the subject completes after
     * every rendered image is cropped and rewritten, and errors if nothing was rendered or any
     * decode or save fails. The listener is set before addTemplates so it is in place when
     * rendering finishes.
     */
    private CompletableSource exportCollageImages(List<CollageTemplateSource.CollageTemplateItem> brandUnavailableTemplate) {
        final CompletableSubject subject = CompletableSubject.create();
        adapter.setOnFinishListener(new CollagePagerAdapter.CollageFinishListener() {
            @Override
            public void onFinish() {
                if (!AccessChecker.of(IbonWebViewActivity.this).pass()) {
                    return;
                }
                // An empty adapter is an error, which leads to the no-collage dialog.
                if (adapter.getCount() > 0) {
                    List<Completable> tasks = Lists.newArrayList();
                    for (int i = 0; i < adapter.getCount(); ++i) {
                        final String path = adapter.getImagePath(i);
                        tasks.add(Single
                                .fromCallable(new Callable<Bitmap>() {
                                    @Override
                                    public Bitmap call() throws Exception {
                                        return BitmapFactory.decodeFile(path);
                                    }
                                })
                                .map(new Function<Bitmap, File>() {
                                    @Override
                                    public File apply(Bitmap bitmap) throws Exception {
                                        Bitmap croped = bitmap;
                                        // Only images wider than 0.65 are cropped, centred
                                        // horizontally at full height; a 1000x1000 image gives
                                        // width (int)(1000*0.65)=650 and x=(1000-650)/2=175,
                                        // keeping columns 175 to 824. Narrower images are saved
                                        // unchanged.
                                        if ((float) bitmap.getWidth() / bitmap.getHeight() > 0.65f) {
                                            croped = Bitmap.createBitmap(
                                                    bitmap,
                                                    (bitmap.getWidth() - (int) (bitmap.getHeight() * 0.65f)) / 2, 0,
                                                    (int) (bitmap.getHeight() * 0.65f),
                                                    bitmap.getHeight()
                                            );
                                        }
                                        // The cropped bitmap overwrites the file it was decoded
                                        // from.
                                        File file = new File(Objects.requireNonNull(path));
                                        Bitmaps.Saver.DEFAULT.save(croped, file);
                                        return file;
                                    }
                                })
                                .ignoreElement()
                        );
                    }
                    // Completes only if every save succeeds; an error is passed to the
                    // subject.
                    Completable.merge(tasks)
                            .subscribe(new Action() {
                                @Override
                                public void run() throws Exception {
                                    subject.onComplete();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    subject.onError(throwable);
                                }
                            });
                } else {
                    // No rendered collage, so the subject fails and the no-collage dialog appears.
                    subject.onError(new RuntimeException("collagePagerAdapter return empty collage"));
                }
            }
        });
        // Starts the rendering that eventually triggers onFinish above.
        adapter.addTemplates(addDirection, brandUnavailableTemplate);
        return subject;
    }

    @Override
    protected void setupWebView(WebView webView) {
        super.setupWebView(webView);

        // Bridge named "control"; the page calls control.action(command, payload).
        webView.addJavascriptInterface(new ShareJsBridge(), "control");
    }

    @Override
    public boolean shouldOverrideUrl(Uri uri) {
        if (hideTopBar) {
            return true;
        }
        return super.shouldOverrideUrl(uri);
    }

    @Override
    protected String getPageName() {
        return "SharePageWebViewActivity";
    }

    private class ShareJsBridge {
        /**
         * Holds one Single per collage index; access goes through synchronized methods, and a
         * failed entry is removed so the next request builds it again.
         */
        private final SparseArray<Single<File>> collageFileCache = new SparseArray<>();

        private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

        @JavascriptInterface
        public void action(String command, final String payload) {
            // Command names match case-insensitively and unknown commands are ignored. WebView
            // calls JavascriptInterface methods on its own bridge thread, not the UI thread.
            Log.d(TAG, "action command " + command + " params " + payload);

            if ("setAllCollage".equalsIgnoreCase(command)) {
                handleSetAllCollage(payload);
            } else if ("backToCamera".equalsIgnoreCase(command)) {
                backToCamera();
            } else if ("backToLauncher".equalsIgnoreCase(command)) {
                backToLauncher();
            } else if ("ibonUpload".equalsIgnoreCase(command)) {
                handleUpload(payload);
            }
        }

        private void handleSetAllCollage(String payload) {
            // targetid from the payload is echoed back in the collages command.
            final TargetIdParams targetId = gson.fromJson(payload, TargetIdParams.class);
            // Subscribing to the cached preparation chain runs at once if it already finished; if
            // it failed, the empty consumer swallows the error and nothing is sent to the page.
            activityHelper.addDisposable(disposable.subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    final String jsonArgs = CollageUrlPayload.toJson(adapter, gson);
                    // The collages command is skipped when no image paths exist, but the unique id
                    // command is still sent.
                    if (!TextUtils.isEmpty(jsonArgs)) {
                        IbonWebViewActivity.this.executeJsCommand(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                return ConsultationJsCommands.collagesCommand(jsonArgs, targetId.targetId);
                            }
                        });
                    }
                    IbonWebViewActivity.this.executeJsCommand(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            return ConsultationJsCommands.uniqueIdCommand(UMAUniqueID.getId(IbonWebViewActivity.this));
                        }
                    });
                }
            }, Functions.emptyConsumer()));
        }

        private void backToCamera() {
            // Back handling goes through AppContext.post instead of running directly on the bridge
            // thread.
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    IbonWebViewActivity.this.handleBackPressed();
                }
            });
        }

        private void backToLauncher() {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is set before handleBackPressed so that the same call opens the
                    // launcher.
                    launcherRequested = true;
                    IbonWebViewActivity.this.handleBackPressed();
                }
            });
        }

        private void handleUpload(String payload) {
            final PhotoShareParams requestParams = gson.fromJson(payload, PhotoShareParams.class);
            // Returns without uploading when tryAcquire with a 400 ms window reports true.
            if (getThrottler().tryAcquire(400, TimeUnit.MILLISECONDS, null)) {
                return;
            }

            // A new target file is created on every call, but a cached Single for the same index
            // keeps the file it was first built with.
            activityHelper.addDisposable(
                    getCollageImage(requestParams.photoNumber, createShareFile())
                            .flatMap(new Function<File, SingleSource<Uri>>() {
                                @Override
                                public SingleSource<Uri> apply(File file) throws Exception {
                                    return shareImageUnit.uploadImage(file);
                                }
                            })
                            .subscribe(new Consumer<Uri>() {
                                @Override
                                public void accept(final Uri uri) throws Exception {
                                    executeJsCommand(new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            // The page receives the uploaded image's URI together
                                            // with the unique id.
                                            return ConsultationJsCommands.uploadedImageCommand(uri.toString(), UMAUniqueID.getId(IbonWebViewActivity.this));
                                        }
                                    });
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Failures are only printed; the page gets no reply.
                                    throwable.printStackTrace();
                                }
                            })
            );
        }

        private File createShareFile() {
            String rootTempPath = TempFolderHelper.getTempDir();
            final long timestamp = System.nanoTime();
            // A System.nanoTime subdirectory gives each share file its own folder under the temp
            // dir, all named look_detail.jpg.
            File file = new File(rootTempPath + "/consultation_share_image/" + timestamp + "/look_detail.jpg");
            //noinspection ResultOfMethodCallIgnored
            file.getParentFile().mkdirs();
            return file;
        }

        private synchronized void removeCachedCollage(int index) {
            collageFileCache.remove(index);
        }

        /**
         * Two uploads of the same photo number share one cached Single, so the collage is decoded
         * and saved only once while that entry lasts.
         */
        private synchronized Single<File> getCollageImage(int nextCollageIndex, File targetFile) {
            Single<File> queryResult = collageFileCache.get(nextCollageIndex);
            if (queryResult == null) {
                queryResult = buildCollageImage(nextCollageIndex, targetFile);
                collageFileCache.append(nextCollageIndex, queryResult);
            }
            return queryResult;
        }

        private Single<File> buildCollageImage(final int index, final File target) {
            return Single.defer(new Callable() {
                @Override
                public Object call() throws Exception {
                    // Inside defer, the path is read when the Single is subscribed, not when it is
                    // built.
                    String path = adapter.getImagePath(index);
                    if (TextUtils.isEmpty(path)) {
                        return Single.error(new RuntimeException("collage image path is empty"));
                    } else {
                        return Single
                                .just(BitmapFactory.decodeFile(path))
                                .map(new Function<Bitmap, File>() {
                                    @Override
                                    public File apply(Bitmap bitmap) throws Exception {
                                        File file;
                                        // handleUpload always passes a created file, so the
                                        // Exporter output-folder branch runs only for a null
                                        // target.
                                        if (target == null) {
                                            final String outDirPath = Exporter.getOutputFolderPath();
                                            File outDir = new File(outDirPath);
                                            if (Exporter.isOutputFolderReady() || Exporter.createFolder(null, outDir)) {
                                                file = new File(Exporter.newOutputFilePath());
                                            } else {
                                                throw new RuntimeException("Create out put folder failed");
                                            }
                                        } else {
                                            file = target;
                                        }
                                        Bitmaps.Saver.DEFAULT.save(bitmap, file);
                                        return file;
                                    }
                                });
                    }
                }
            }).doOnSuccess(new Consumer<File>() {
                @Override
                public void accept(File file) throws Exception {
                    // Remembered so onDestroy can delete it.
                    shareImageFile = file;
                }
            }).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Dropping the failed entry lets the next upload of this index try again
                    // instead of replaying the cached error.
                    removeCachedCollage(index);
                }
            }).cache();
        }
    }

    @Gsonlizable
    private static final class CollageUrlPayload {
        private List<CollageUrl> urls = new ArrayList<>();

        private static String toJson(CollagePagerAdapter adapter, Gson gson) {
            List<CollageUrl> urls = collectUrls(adapter);
            if (CollectionUtils.isCollectionEmpty(urls)) {
                // An empty string tells handleSetAllCollage to skip the collages command.
                return "";
            } else {
                CollageUrlPayload result = new CollageUrlPayload();
                result.urls = urls;
                return gson.toJsonTree(result).getAsJsonObject().get("urls").toString();
            }
        }

        private static List<CollageUrl> collectUrls(CollagePagerAdapter adapter) {
            List<CollageUrl> urls = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); ++i) {
                String path = adapter.getImagePath(i);
                // Empty paths are skipped, so a list position may not match the adapter index.
                if (!TextUtils.isEmpty(path)) {
                    CollageUrl collageUrl = new CollageUrl();
                    collageUrl.url = "file://" + path;
                    urls.add(collageUrl);
                }
            }
            return urls;
        }

        @Gsonlizable
        private static final class CollageUrl {
            private String url = "";
        }
    }

    @Gsonlizable
    private static final class PhotoShareParams {
        /**
         * JSON key photonumber selects the adapter index to upload; a missing key leaves it at 0.
         */
        @SerializedName("photonumber")
        private int photoNumber;

        @SerializedName("targetid")
        private String targetId = "";
    }

    @Gsonlizable
    private static final class TargetIdParams {
        /**
         * Read from JSON key targetid and passed to ConsultationJsCommands.collagesCommand.
         */
        @SerializedName("targetid")
        private String targetId = "";
    }
}
