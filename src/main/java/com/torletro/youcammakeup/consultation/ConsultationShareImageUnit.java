/*
 * Sends consultation share mails. An image file is uploaded once, and the upload is cached as a
 * shared Single. A mail request carrying the uploaded URL is then posted to the current brand's
 * mail API. When a send fails or is disposed, the mail's parameters are written as JSON, with a
 * copy of the image, into a new folder under the download folder. A static broadcast receiver,
 * registered for connectivity changes, replays those folders once the network is up: it publishes
 * a running count of sent mails, deletes each folder after its send succeeds, and retries on a
 * twenty-minute timer. Collage mails also upload local product images and write the resulting URLs
 * back into the product list before the request is serialized.
 */
package com.torletro.youcammakeup.consultation;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkScheduler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ApiRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.BrandMailRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.activity.SharePageWebViewActivity;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.io.IO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConnectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.UrlUtils;
import com.pf.common.utility.FileUtils2;

import io.reactivex.CompletableSource;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public final class ConsultationShareImageUnit {
    /**
     * Pretty printing means both the saved UnSentMail.json files and the generic mail body sent to
     * the server are indented JSON, since both use this instance.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * One receiver instance backs registerConnectivityReceiver, getUnsentState and the write
     * helpers, so the broadcast, the resend pass and the retry timer all act on the same static
     * state.
     */
    private static final UnsentEmailUnit unsentEmailReceiver = new UnsentEmailUnit();

    /**
     * Each failed plain mail gets its own subfolder here, named by System.nanoTime() and holding
     * UnSentMail.json plus image.jpg.
     */
    private static final String unsentMailDirectory = DownloadFolderHelper.getDownloadFolder() + "/consultation_unsent_mail";
    /**
     * Same layout as the plain folder, but the JSON holds a CollageMailPayload instead of an
     * UnsentMailRecord.
     */
    private static final String unsentGenericMailDirectory = DownloadFolderHelper.getDownloadFolder() + "/consultation_unsent_generic_mail";

    /**
     * Keyed by File, so File objects with equal paths share one upload; entries live per instance,
     * are guarded by the synchronized getter and remover, and are dropped on failure so a later
     * call uploads again.
     */
    private final Map<File, Single<Uri>> uploadCache = new HashMap<>();

    private ConsultationShareImageUnit() {
    }

    /**
     * Each instance has its own upload cache; the resend paths create a fresh instance per folder,
     * so uploads are not shared between folders.
     */
    public static ConsultationShareImageUnit newInstance() {
        return new ConsultationShareImageUnit();
    }

    /**
     * Builds the request for the current brand with the image URL and receive flag, sends it on
     * the network scheduler, and returns the request itself rather than the server's string
     * response.
     */
    private static SingleSource<? extends BrandMailRequests.MailInfo> sendMailRequest(String email, JSONArray skus, boolean includePolicy, Uri imageUrl){
        BrandMailRequests.MailInfoBuilder builder = new BrandMailRequests.MailInfoBuilder(email, ConsultationModeUnit.getCurrentBrand().getId(), imageUrl.toString())
                .setReceiveFlag(includePolicy);
        builder.skus = skus;
        BrandMailRequests.MailInfo req = builder.build();

        return ApiRequests.sendMailTask(req).toSingle(NetworkScheduler.get(), io.reactivex.schedulers.Schedulers.io())
                .map((s)-> keepSentRequest(req, s));
    }

    /**
     * requireNonNull runs when this method is called, not on subscription, so a null path throws
     * straight to the caller and never reaches sendMail's error or dispose hooks.
     */
    private Single<BrandMailRequests.MailInfo> buildMailUpload(File shareImagePath, String email, JSONArray skus, boolean receiveFlag){
        return Single.just(Objects.requireNonNull(shareImagePath))
                .flatMap(this::uploadImage)
                .flatMap((uri)-> sendMailRequest(email, skus, receiveFlag, uri));
    }

    /**
     * On error or disposal the mail is saved to disk for the connectivity receiver to resend; on
     * success nothing is written. Example: if the subscriber disposes mid-upload, doOnDispose
     * writes a new folder and arms the retry timer.
     */
    public Single<BrandMailRequests.MailInfo> sendMail(File shareImagePath, String email, JSONArray skus, boolean sendSave){
        return buildMailUpload(shareImagePath, email, skus, sendSave)
                .doOnError((e)-> saveUnsentMailOnError(shareImagePath, email, skus, sendSave, e))
                .doOnDispose(()-> saveUnsentMail(shareImagePath, email, skus, sendSave));
    }

    /**
     * The throwable is not inspected, so every error type leads to a saved mail.
     */
    private static void saveUnsentMailOnError(File shareImagePath, String email, JSONArray skus, boolean sendSave, Throwable e) throws Exception{
        UnsentEmailUnit.writeUnsentMail(shareImagePath, email, skus, sendSave);
    }

    private static void saveUnsentMail(File shareImagePath, String email, JSONArray skus, boolean sendSave) throws Exception {
        UnsentEmailUnit.writeUnsentMail(shareImagePath, email, skus, sendSave);
    }

    /**
     * Used only by the resend path; unlike sendMail it has no save hooks, so a failed resend
     * leaves the existing folder in place rather than writing a second copy.
     */
    private io.reactivex.Completable sendMailCompletable(File shareImagePath, String email, JSONArray skus, boolean sendSave){
        return buildMailUpload(shareImagePath, email, skus, sendSave)
                .ignoreElement();
    }

    /**
     * Repeated calls for the same file return the same cached Single; an error evicts the entry,
     * so the next caller starts a new upload instead of replaying the failure.
     */
    public Single<Uri> uploadImage(File imagePath) {
        return getCachedUpload(imagePath)
                .doOnError((e)-> removeUploadOnError(imagePath, e));
    }

    private void removeUploadOnError(File imagePath, Throwable e) throws Exception{
        removeCachedUpload(imagePath);
    }

    /**
     * Synchronized so two threads asking for the same file cannot each create and store a separate
     * upload.
     */
    private synchronized Single<Uri> getCachedUpload(File imageFile) {
        Single<Uri> uri = uploadCache.get(imageFile);

        if (uri == null) {
            uri = createUpload(imageFile);
            uploadCache.put(imageFile, uri);
        }

        return uri;
    }

    private synchronized void removeCachedUpload(File imageFile) {
        uploadCache.remove(imageFile);
    }

    /**
     * cache() runs the upload once, on first subscription, and replays its URI or error to every
     * later subscriber; subscribeOn moves that work to the io scheduler.
     */
    private static Single<Uri> createUpload(File imageFile) {
        return Single.just(imageFile)
                .flatMap(ConsultationModeUnit::uploadFileAsync)
                .cache()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Mirrors sendMail for collages: failures and disposals write the payload, collage path and
     * products into the generic unsent folder.
     */
    public Single<BrandMailRequests.MailInfo> sendCollageMail(final RequestPayload payload, String collagePath, Collection<SharePageWebViewActivity.ProductInfo> allProducts) {
        return buildCollageMail(payload, collagePath, allProducts)
                .doOnError(e-> saveCollageMailOnError(payload, collagePath, allProducts, e))
                .doOnDispose(()-> saveCollageMail(payload, collagePath, allProducts));
    }

    private static void saveCollageMailOnError(final RequestPayload payload, String collagePath, Collection allProducts, Throwable e) throws Exception{
        UnsentEmailUnit.writeUnsentGenericMail(payload, collagePath, allProducts);
    }

    private static void saveCollageMail(RequestPayload payload, String collagePath, Collection allProducts) throws Exception{
        UnsentEmailUnit.writeUnsentGenericMail(payload, collagePath, allProducts);
    }

    /**
     * Three stages: upload the images and build the SendTask, post the task as JSON, then turn it
     * into a MailInfo carrying the collage URL for the caller.
     */
    private Single<BrandMailRequests.MailInfo> buildCollageMail(final RequestPayload payload, String collagePath, Collection<SharePageWebViewActivity.ProductInfo> allProducts) {
        return prepareCollagePayload(payload, collagePath, allProducts)
                .flatMap((t)-> sendCollageRequest(payload, t))
                .map((t)-> buildRequest(payload, t));
    }

    /**
     * The whole SendTask is serialized as the mail body; the server's response string is discarded
     * and the task is passed on unchanged.
     */
    private static SingleSource<SendTask> sendCollageRequest(RequestPayload payload, SendTask t) throws Exception{
        return BrandMailRequests.sendGenericMail(ConsultationModeUnit.getCurrentBrandId(), payload.email, gson.toJson(t))
                .toSingle(NetworkScheduler.get(), io.reactivex.schedulers.Schedulers.io())
                .map((s)-> keepTask(t, s));
    }

    /**
     * This MailInfo is only the return value for the caller; it is built from the uploaded collage
     * URL and is not sent anywhere.
     */
    private static BrandMailRequests.MailInfo buildRequest(RequestPayload payload, SendTask t) throws Exception{
        return new BrandMailRequests.MailInfoBuilder(payload.email, ConsultationModeUnit.getCurrentBrandId(), t.webPhotoInfo.getCollageUrl()).build();
    }

    /**
     * A null or empty collage path yields an error Single rather than a thrown exception.
     */
    private Single<SendTask> prepareCollagePayload(RequestPayload payload, String collagePath, Collection<SharePageWebViewActivity.ProductInfo> allProducts) {
        if(TextUtils.isEmpty(collagePath)){
            return Single.error(new IllegalArgumentException("collage path is empty"));
        }

        // Products are uploaded only when the page asked for them through includeProduct and the
        // list is non-empty; otherwise only the collage is uploaded and the PhotoInfo carries no
        // product list.
        return payload.payloadFromAPP.webPhotoInfo.includeProduct && !CollectionUtils.isCollectionEmpty(allProducts)?
                uploadProducts(payload, collagePath, allProducts) :
                keepRequest(payload, collagePath);
    }

    /**
     * Builds one Single per leaf image, in the same order attachUrls walks the products. A product
     * with no sub-products contributes its own image, while a product with sub-products
     * contributes one image per variant and none for itself. Values that are already web URLs pass
     * through; anything else is treated as a local path and uploaded.
     */
    private Single<SendTask> uploadProducts(RequestPayload payload, String collagePath, Collection<SharePageWebViewActivity.ProductInfo> allProducts) {
        Collection<Single<String>> uploads = new ArrayList<>();

        for (SharePageWebViewActivity.ProductInfo product : allProducts) {
            if (CollectionUtils.isCollectionEmpty(product.getSubProducts())) {
                String skuOrUrl = product.getImageUrl();
                if(UrlUtils.isWebUrl(skuOrUrl)){
                    uploads.add(Single.just(skuOrUrl));
                } else {
                    uploads.add(this.uploadImage(new File(skuOrUrl))
                    .map(Uri::toString));
                }
            } else {
                for (SharePageWebViewActivity.ProductInfo variant : product.getSubProducts()) {
                    String variantSkuOrUrl = variant.getImageUrl();
                    if(UrlUtils.isWebUrl(variantSkuOrUrl)){
                        uploads.add(Single.just(variantSkuOrUrl));
                    } else {
                        uploads.add(this.uploadImage(new File(variantSkuOrUrl))
                        .map(Uri::toString));
                    }
                }
            }
        }


        // The combined list has the collage URL at index 0 followed by the product URLs in
        // traversal order. Any one failed upload fails the whole zip. Example: product A without
        // variants and product B with variants B1 and B2 give [collage, A, B1, B2].
        @SuppressWarnings("unchecked")
        Single<List<String>> collageAndProductsUrl = Single.zip(
                this.uploadImage(new File(collagePath)).map(Uri::toString),
                Single.zip(uploads, (values)-> toStrings(values)),
                (s, list)-> prependString(s, list)
        );

        return collageAndProductsUrl.map((list)-> attachUrls(allProducts, payload, list));
    }

    /**
     * zip hands the results over as Object[]; each one is converted with toString, keeping its
     * order.
     */
    private static List toStrings(Object[] values) throws Exception{
        List list = new ArrayList<>();
        for (Object o : values) {
            list.add(o.toString());
        }
        return list;
    }

    /**
     * Returns a new list, so the zipped input list is left unchanged.
     */
    private static List prependString(String s, List list) throws Exception{
        List newList = new ArrayList();
        newList.add(s);
        newList.addAll(list);

        return newList;
    }

    /**
     * productsClone is a new list holding the same ProductInfo objects, so setImageUrl also
     * changes the caller's products. Its walk must match uploadProducts exactly: with [collage, A,
     * B1, B2], A gets index 1, B1 gets 2, B2 gets 3, and the PhotoInfo gets index 0.
     */
    private static SendTask attachUrls(Collection<SharePageWebViewActivity.ProductInfo> allProducts, RequestPayload payload, List<String> strings) throws Exception{
        List<SharePageWebViewActivity.ProductInfo> productsClone = new ArrayList<>(allProducts);

        // first one's just collage
        int index = 1;

        for (SharePageWebViewActivity.ProductInfo aProductsClone : productsClone) {
            if (CollectionUtils.isCollectionEmpty(aProductsClone.getSubProducts())) {
                aProductsClone.setImageUrl(strings.get(index));
                index++;
            } else {
                for (SharePageWebViewActivity.ProductInfo aProductsVariantClone : aProductsClone.getSubProducts()) {
                    aProductsVariantClone.setImageUrl(strings.get(index));
                    index++;
                }
            }
        }

        return new SendTask(payload, new SharePageWebViewActivity.PhotoInfo(productsClone, strings.get(0)));
    }

    /**
     * The File is created lazily inside fromCallable, and the collage upload goes through this
     * instance's cache.
     */
    private Single<SendTask> keepRequest(RequestPayload payload, String collagePath) {
        return Single.fromCallable(()-> new File(collagePath))
                .flatMap((f)-> uploadFileUrl(f))
                .map((s)-> buildSendTask(payload, s));
    }

    private SingleSource<String> uploadFileUrl(File f) throws Exception{
        return uploadImage(f).map(Uri::toString);
    }

    /**
     * A PhotoInfo with a null product list is what the no-products branch sends.
     */
    private static SendTask buildSendTask(RequestPayload payload, String url) throws Exception{
        return new SendTask(payload, new SharePageWebViewActivity.PhotoInfo(null, url));
    }

    /**
     * Adapter that drops the server's response string so callers receive the request they sent.
     */
    private static BrandMailRequests.MailInfo keepSentRequest(BrandMailRequests.MailInfo req, String s) throws Exception{
        return req;
    }

    /**
     * Same adapter for collage mails, keeping the task instead of the response.
     */
    private static SendTask keepTask(SendTask task, String s) throws Exception{
        return task;
    }

    /**
     * The receiver is registered on the application context, and only while the consultation
     * preference is activated.
     */
    public static void registerConnectivityReceiver() {
        if(QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
            Globals.getAppContext().registerReceiver(unsentEmailReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Starts a resend pass if none is running, or returns an error state when offline, so callers
     * can show pendingCount and observe countStream.
     */
    public static UnsentEmailUnit.SendState getUnsentState(){
        return unsentEmailReceiver.getOrCreateSendState();
    }

    public static final class UnsentEmailUnit extends BroadcastReceiver {
        /**
         * Snapshot of one resend pass: pendingCount is fixed when the state is created,
         * countStream emits the running number of sent mails, and finishSignal ends when both
         * folders have been processed.
         */
        public static final class SendState{
            public final int pendingCount;
            public final io.reactivex.Observable<Integer> countStream;
            private final io.reactivex.Completable finishSignal;

            private SendState(int pendingCount, io.reactivex.Observable<Integer> countStream, io.reactivex.Completable finishSignal) {
                this.pendingCount = pendingCount;
                this.countStream = countStream;
                this.finishSignal = finishSignal;
            }

            private static SendState ofStreams(io.reactivex.Observable<Integer> countStream, io.reactivex.Completable finishSignal){
                // Counts entries in both folders before any sending starts, so the number does not
                // change as mails go out.
                int pendingCount = getUnsentDirectory().list().length + getUnsentGenericDirectory().list().length;
                return new SendState(pendingCount, countStream, finishSignal);
            }

            /**
             * Offline state: the count is 0, and both streams fail immediately with the given
             * error.
             */
            private static SendState ofError(Throwable e){
                return new SendState(0, io.reactivex.subjects.Subject.error(e), io.reactivex.Completable.error(e));
            }
        }

        /**
         * Volatile because it is written on the broadcast thread and read in createSendState,
         * which can also run from the timer on an io thread.
         */
        private volatile static boolean connected;
        /**
         * Non-null while a twenty-minute wait is pending; startUnsentTimer arms at most one wait
         * at a time.
         */
        private static io.reactivex.Completable unsentTimer;
        /**
         * Non-null while a resend pass is in progress; doFinally clears it so the next trigger can
         * start a new pass.
         */
        private static SendState sendState;

        /**
         * The JSON is written first and the image copied second, and the retry timer is armed only
         * when both steps succeed; an IOException is rethrown unchecked through
         * ExceptionUtils.wrap.
         */
        private static void writeUnsentMail(File shareImagePath, String email, JSONArray skus, boolean sendSave) {
            // nanoTime names keep back-to-back failures in separate folders.
            File file = new File(unsentMailDirectory + "/" + System.nanoTime());
            file.mkdirs();

            FileWriter writer = null;

            try {
                writer = new FileWriter(file.getAbsolutePath() + "/UnSentMail.json");
                gson.toJson(UnsentMailRecord.fromParams(email, skus, sendSave), writer);

                FileUtils2.copy(shareImagePath, new File(file.getAbsolutePath() + "/image.jpg"));

                unsentEmailReceiver.startUnsentTimer();
            } catch (IOException e) {
                throw ExceptionUtils.wrap(e);
            } finally {
                IO.closeQuietly(writer);
            }
        }

        /**
         * Stores the collage image as image.jpg, and the resend reads that copy rather than the
         * original collagePath.
         */
        private static void writeUnsentGenericMail(RequestPayload payload, String collagePath, Collection<SharePageWebViewActivity.ProductInfo> products) {
            File file = new File(unsentGenericMailDirectory + "/" + System.nanoTime());
            file.mkdirs();

            FileWriter writer = null;

            try {
                writer = new FileWriter(file.getAbsolutePath() + "/UnSentMail.json");
                gson.toJson(new CollageMailPayload(payload, collagePath, products), writer);

                File dest = new File(file.getAbsolutePath() + "/image.jpg");
                FileUtils2.copy(new File(collagePath), dest);

                unsentEmailReceiver.startUnsentTimer();
            } catch (IOException e) {
                throw ExceptionUtils.wrap(e);
            } finally {
                IO.closeQuietly(writer);
            }
        }

        /**
         * mkdirs makes sure the folder exists, so the list and listFiles calls that follow work on
         * a real directory.
         */
        private static File getUnsentDirectory(){
            File unsentDir = new File(unsentMailDirectory);
            unsentDir.mkdirs();

            return unsentDir;
        }

        private static File getUnsentGenericDirectory(){
            File unsentDir = new File(unsentGenericMailDirectory);
            unsentDir.mkdirs();

            return unsentDir;
        }

        /**
         * Records connectivity on every broadcast. Only a connect starts a pass; a disconnect just
         * clears the flag, so the next createSendState returns an error state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            connected = ConnectionUtils.isNetworkConnected(context);

            if (connected) {
                getOrCreateSendState();
            }
        }

        /**
         * Allows one pass at a time: the first caller creates and subscribes, and later callers
         * get the same state until doFinally clears it. On completion, scheduleTimerIfUnsent
         * re-arms the timer if mails remain; on error, onSendError decides. With an offline state,
         * finishSignal fails at once, so the returned state is soon cleared.
         */
        @SuppressLint("CheckResult")
        private synchronized SendState getOrCreateSendState(){
            if(sendState == null) {
                sendState = createSendState();
                sendState.finishSignal
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .doFinally(()-> resetSendState())
                        .subscribe(()-> scheduleTimerIfUnsent(),(e)-> onSendError(e));
            }

            return sendState;
        }

        private synchronized void resetSendState() throws Exception{
            sendState = null;
        }

        /**
         * Checks only the plain-mail folder: any entry still there, such as one whose resend
         * failed, arms the timer. A listing failure is swallowed.
         */
        private void scheduleTimerIfUnsent() throws Exception{
            File unsentDir = getUnsentDirectory();
            try {
                Set<String> fileSet = Sets.newHashSet(unsentDir.list());
                if (!CollectionUtils.isCollectionEmpty(fileSet)) {
                    startUnsentTimer();
                }
            }catch (Throwable e){
                // the folder could not be listed; no retry is scheduled
            }
        }

        /**
         * A no-connection error is left for the next connectivity broadcast to retry; other
         * failures, such as a folder whose JSON cannot be opened, arm the timer.
         */
        private void onSendError(Throwable e) throws Exception{
            if (!(e instanceof YMKNetworkAPI.NoConnectionException)) {
                startUnsentTimer();
            }
        }

        /**
         * When the timer fires it starts a resend pass, and doFinally clears the field so a later
         * failure can arm a new one.
         */
        @SuppressLint("CheckResult")
        private synchronized void startUnsentTimer() {
            if (unsentTimer == null) {
                unsentTimer = io.reactivex.Completable.timer(20, TimeUnit.MINUTES);
                unsentTimer.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .doFinally(()-> resetUnsentTimer())
                        .subscribe(()-> getOrCreateSendState(), io.reactivex.internal.functions.Functions.emptyConsumer());

            }
        }

        private synchronized void resetUnsentTimer() throws Exception{
            unsentTimer = null;
        }

        /**
         * Shared by both folder senders in one pass, so countStream numbers run across both kinds:
         * two plain mails and one collage mail emit 1, 2, 3.
         */
        private static final class PhotoCounter{
            private int count;

            private int increment(){
                return ++count;
            }
        }

        /**
         * Every sender blocks on its subscribing thread and mergeArray subscribes in order, so the
         * plain folders are all processed before the collage folders start.
         */
        private synchronized SendState createSendState() {
            if(!connected){
                return SendState.ofError(new YMKNetworkAPI.NoConnectionException());
            }

            PhotoCounter counter = new PhotoCounter();
            // Replay size 1 lets a late subscriber see the latest count at once; toSerialized
            // keeps onNext and onError calls coming from different threads in order.
            final io.reactivex.subjects.Subject<Integer> stream = ReplaySubject.<Integer>createWithSize(1).toSerialized();
            return SendState.ofStreams(
                    stream,
                    io.reactivex.Completable.mergeArray(
                            sendUnsentMails(stream, counter),
                            sendUnsentGenericMails(stream, counter))
                            .doOnComplete((io.reactivex.functions.Action) stream::onComplete));

        }

        /**
         * Every entry in the plain directory is treated as one saved mail folder holding
         * UnSentMail.json and image.jpg, and becomes one send.
         */
        private static io.reactivex.Completable sendUnsentMails(final io.reactivex.subjects.Subject<Integer> stream, PhotoCounter counter) {
            return io.reactivex.Observable.fromCallable(UnsentEmailUnit::getUnsentDirectory)
                            .flatMap(UnsentEmailUnit::fromFiles)
                            .flatMapCompletable(new io.reactivex.functions.Function(){
                                @Override
                                public Object apply(Object folder) throws Exception {
                                    return sendFolder((File)folder);
                                }

                                // Returns a completed Completable only after the send has
                                // finished, so the merged signal cannot complete while sends are
                                // still running.
                                public CompletableSource sendFolder(final File folder) throws Exception{
                                    File attachment = new File(folder.getAbsolutePath() + "/image.jpg");

                                    FileReader reader = null;

                                    try {
                                        // A missing JSON file makes FileReader throw, which fails
                                        // flatMapCompletable and ends the whole pass through
                                        // onSendError.
                                        reader = new FileReader(folder.getAbsolutePath() + "/UnSentMail.json");
                                        final UnsentMailRecord record = gson.fromJson(reader, UnsentMailRecord.class);

                                        sendFolderMail(folder, attachment, record.emailAddress, record.skus, record.receiveFlag);

                                        return io.reactivex.Completable.complete();
                                    } finally {
                                        IO.closeQuietly(reader);
                                    }
                                }

                                private void sendFolderMail(final File folder, File attachment, String emailAddress, JSONArray skus, boolean receiveFlag) {
                                    // Each folder's mail is sent and awaited before the next one.
                                    // Errors are forwarded to the shared stream, and
                                    // the folder is deleted only after a successful send so that a
                                    // failed mail stays on disk for the next pass.
                                    ConsultationShareImageUnit.newInstance()
                                            .sendMailCompletable(attachment, emailAddress, skus, receiveFlag)
                                            .doOnError((io.reactivex.functions.Consumer<Throwable>) stream::onError)
                                            .doOnComplete(()-> markSent(stream, counter, folder))
                                            .onErrorComplete()
                                            .blockingAwait();
                                }

                                // The count is emitted before the folder is deleted, so a
                                // subscriber can see a mail counted while its folder still exists.
                                private static void markSent(io.reactivex.subjects.Subject<Integer> stream, PhotoCounter counter, final File folder) throws Exception{
                                    stream.onNext(counter.increment());
                                    FileUtils2.delete(folder);
                                }
                            });
        }

        /**
         * File.listFiles gives no ordering guarantee, so the order in which saved mails are resent
         * is unspecified.
         */
        private static io.reactivex.ObservableSource fromFiles(File unsentDir) throws Exception{
            return io.reactivex.Observable.fromArray(unsentDir.listFiles());
        }

        /**
         * Same flow as sendUnsentMails for collage mails, restoring a CollageMailPayload and
         * passing the saved image.jpg as the collage path.
         */
        private static io.reactivex.Completable sendUnsentGenericMails(final io.reactivex.subjects.Subject<Integer> stream, PhotoCounter counter) {
            return io.reactivex.Observable.fromCallable(UnsentEmailUnit::getUnsentGenericDirectory)
                            .flatMap(UnsentEmailUnit::listUnsentFiles)
                            .flatMapCompletable(new io.reactivex.functions.Function(){
                                @Override
                                public Object apply(Object folder) throws Exception {
                                    return sendFolder((File)folder);
                                }

                                public CompletableSource sendFolder(final File folder) throws Exception{
                                    File attachment = new File(folder.getAbsolutePath() + "/image.jpg");

                                    FileReader reader = null;

                                    try {
                                        reader = new FileReader(folder.getAbsolutePath() + "/UnSentMail.json");
                                        final CollageMailPayload payload = gson.fromJson(reader, CollageMailPayload.class);

                                        sendFolderMail(folder, attachment.getAbsolutePath(), payload);

                                        return io.reactivex.Completable.complete();
                                    } finally {
                                        IO.closeQuietly(reader);
                                    }
                                }

                                // Uses buildCollageMail directly, so there are no save hooks; a
                                // failed resend forwards its error to the stream, completes
                                // quietly, and leaves the folder for the next pass.
                                private void sendFolderMail(final File folder, String mailAttachment, CollageMailPayload payload) {
                                    ConsultationShareImageUnit.newInstance()
                                            .buildCollageMail(payload.genericSendMailParam, mailAttachment, payload.products)
                                            .doOnError((io.reactivex.functions.Consumer<Throwable>) stream::onError)
                                            .ignoreElement()
                                            .doOnComplete(()-> markSent(stream, counter, folder))
                                            .onErrorComplete()
                                            .blockingAwait();
                                }

                                private static void markSent(io.reactivex.subjects.Subject<Integer> stream, PhotoCounter counter, final File folder) throws Exception{
                                    stream.onNext(counter.increment());
                                    FileUtils2.delete(folder);
                                }
                            });
        }

        private static io.reactivex.ObservableSource listUnsentFiles(File unsentFilesDir) throws Exception{
            return io.reactivex.Observable.fromArray(unsentFilesDir.listFiles());
        }
    }

    /**
     * The no-arg constructor gives Gson its defaults of empty email and all flags false; fields
     * present in the JSON then overwrite them by reflection.
     */
    @Gsonlizable
    public static final class RequestPayload{
        private final String email;
        private final PayloadFromHtml payloadFromHTML;

        private final PayloadFromApp payloadFromAPP;

        RequestPayload(){
            email = "";
            payloadFromHTML = new PayloadFromHtml();
            payloadFromAPP = new PayloadFromApp();
        }

        /**
         * Reads the photonumber value from the app part; it stays -1 when the JSON omits it.
         */
        public int getPhotoNumber(){
            return payloadFromAPP.webPhotoInfo.photoNumber;
        }
    }

    /**
     * Serialized as the generic mail body, with fields under their Java names.
     */
    @Gsonlizable
    private static final class SendTask{
        private final boolean receiveflag;
        private final String smtpServer;
        private final String type;
        private final SharePageWebViewActivity.PhotoInfo webPhotoInfo;

        SendTask(){
            receiveflag = false;
            smtpServer = null;
            type = null;

            webPhotoInfo = new SharePageWebViewActivity.PhotoInfo(null, "");
        }

        /**
         * The receive flag comes from the HTML part of the payload, while the app part's booleans
         * decide whether smtpServer and type are filled.
         */
        SendTask(RequestPayload payloadFromHtml, SharePageWebViewActivity.PhotoInfo webPhotoInfo){
            receiveflag = payloadFromHtml.payloadFromHTML.receiveflag;
            smtpServer = payloadFromHtml.payloadFromAPP.smtpServer? getSmtpServer() : null;
            type = payloadFromHtml.payloadFromAPP.type ? getType() : null;

            this.webPhotoInfo = webPhotoInfo;
        }


        private static String getSmtpServer(){
            return null;
        }

        private static String getType(){
            return null;
        }
    }

    @Gsonlizable
    private static final class PayloadFromApp {
        private final boolean smtpServer;
        private final boolean type;

        private final WebPhotoInfo webPhotoInfo;

        private PayloadFromApp() {
            smtpServer = false;
            type = false;
            webPhotoInfo = new WebPhotoInfo();
        }
    }

    /**
     * photoNumber uses the JSON key "photonumber"; includeProduct decides whether
     * prepareCollagePayload uploads product images.
     */
    @Gsonlizable
    private static final class WebPhotoInfo {
        @SerializedName("photonumber")
        private int photoNumber = -1;
        private final boolean includeProduct;

        private WebPhotoInfo() {
            includeProduct = false;
        }

    }

    @Gsonlizable
    private static final class PayloadFromHtml {
        private final boolean receiveflag;

        private PayloadFromHtml() {
            receiveflag = false;
        }
    }

    /**
     * This is what gets saved for a collage resend: the payload and collage path must be non-null,
     * while the product collection may be null.
     */
    @Gsonlizable
    private static final class CollageMailPayload{
        private final RequestPayload genericSendMailParam;
        private final String collagePath;
        private final Collection<SharePageWebViewActivity.ProductInfo> products;

        private CollageMailPayload(RequestPayload genericSendMailParam, String collagePath, Collection<SharePageWebViewActivity.ProductInfo> products) {
            this.genericSendMailParam = Objects.requireNonNull(genericSendMailParam);
            this.collagePath = Objects.requireNonNull(collagePath);
            this.products = products;
        }
    }

    /**
     * Saved state for a plain mail resend; fromParams rejects a null email or skus array when the
     * mail is being saved.
     */
    @Gsonlizable
    private static final class UnsentMailRecord{
        private String emailAddress;
        private JSONArray skus;
        private boolean receiveFlag;

        private static UnsentMailRecord fromParams(String emailAddress, JSONArray skus, boolean receiveFlag){
            UnsentMailRecord params = new UnsentMailRecord();
            params.emailAddress = Objects.requireNonNull(emailAddress);
            params.skus = Objects.requireNonNull(skus);
            params.receiveFlag = receiveFlag;
            return params;
        }
    }
}
