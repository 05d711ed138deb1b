/*
 * Sends a feedback report as an HTML email once its attachments are uploaded. sendFeedback first
 * runs uploadAttachments to turn each attachment into a file URL, then passes that URL list to
 * createSendTask, which builds the subject and body and posts the mail request. The work runs on
 * an io thread, and its results come back on the main thread. On success a dialog reports OK to
 * the caller and starts the launcher; on failure the error is logged and a toast is shown. Two
 * fields carry state across calls: the upload result is cached so a later send can reuse it, and
 * the send subscription is disposed in onDestroy.
 */
package com.torletro.youcammakeup.activity;

import android.os.Build;
import android.text.TextUtils;

import com.torletro.beautycircle.controller.activity.PreviewFeedbackActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.uma.UMAUniqueID;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandActivationResponse2;
import com.torletro.youcammakeup.utility.networkcache.NetworkCacheFactory;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.pf.common.utility.StringUtils;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import w.dialogs.AlertDialog;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class Y4BPreviewFeedbackActivity extends PreviewFeedbackActivity {

    /**
     * Holds the latest send subscription; each sendFeedback call overwrites it, and onDestroy
     * disposes only the one currently held.
     */
    private Disposable sendDisposable;
    /**
     * Upload result shared by repeated sends in this activity; null means no upload has started
     * yet or the last one failed.
     */
    private Single<List<String>> cachedAttachmentUpload;

    /**
     * Because doFinally comes after observeOn, the progress indicator is hidden on the main
     * thread, on both the success and the error path.
     */
    @Override
    protected void sendFeedback(String source, final NetworkFeedback.FeedbackReport config) {

        // Uploads finish before the mail task is built, because the mail body needs the returned
        // file URLs.
        sendDisposable = uploadAttachments(config)
                .flatMapCompletable(json -> createSendTask(config, json))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideProgress)
                .subscribe(
                        () -> showSendSuccessDialog(),
                        e -> handleSendError(e)
                );

    }

    /**
     * The sender is the user's email, or an empty string when none was given. request() is reduced
     * to a Completable, so only completion or an error reaches the send chain.
     */
    private static CompletableSource createSendTask(final NetworkFeedback.FeedbackReport config, final List<String> fileUrls) throws Exception {
        return new NetworkCacheFactory.SendMailTask(
                StringUtils.isEmpty(config.email) ? "" : config.email,
                Collections.singleton("feedback@company.example"),
                buildSubject(),
                buildEmailHtml(config, fileUrls)
        ).request().toCompletable();
    }

    /**
     * Runs on the main thread. Setting RESULT_OK answers the REQUEST_PREVIEW call that the edit
     * screen made when it opened this preview.
     */
    private void showSendSuccessDialog() throws Exception {
        new AlertDialog.AlertDialogBuilder(this)
                .setPositiveButton(R.string.bc_dialog_button_ok, (di, i) -> {
                    // The preview closes before the launch intent opens.
                    setResult(RESULT_OK);
                    close();
                    app.multilayer.IntentLauncher.startLauncher(getApplicationContext());
                }).setTitle(R.string.bc_feedback_title_send_ok).setMessage(R.string.bc_feedback_dialog_send_ok).show();
    }

    /**
     * The full throwable goes to the log, but the user sees only a generic failure toast; hiding
     * the progress indicator is left to doFinally.
     */
    private static void handleSendError(Throwable th) throws Exception {
        Log.e("Y4BPreviewFeedbackActivity", "send feedback failed", th);
        ToastUtils.show(R.string.bc_feedback_message_send_fail);
    }

    /**
     * Resolves to the list of file URLs, one per attachment, that buildAttachmentsHtml later turns
     * into links.
     */
    private Single<List<String>> uploadAttachments(NetworkFeedback.FeedbackReport config) {

        ArrayList<NetworkFile.Attachment> attachments = config.attachments;
        if (CollectionUtils.isCollectionEmpty(attachments)) {
            // No attachments still yields one empty list, so the mail is sent with no links
            // instead of skipping the send.
            return Single.just(Collections.emptyList());
        }
        // A successful upload runs once; later sends reuse its result
        if (this.cachedAttachmentUpload == null) {
            // flatMap starts all uploads and toList gathers them into one list once every upload
            // completes. cache() replays that list to later subscribers. doOnError clears the
            // field so a failed upload is not replayed, and the next send uploads again.
            cachedAttachmentUpload = Observable.fromIterable(attachments)
                    .flatMap(attachment -> uploadAttachment(attachment))
                    .toList()
                    .doOnError(e -> cachedAttachmentUpload = null)
                    .cache();
        }
        return cachedAttachmentUpload;
    }

    /**
     * requireNonNull throws a NullPointerException for an attachment with no path, which fails the
     * whole upload and so ends in handleSendError. Each upload response is mapped to its URL
     * string by toFileUrl.
     */
    private static ObservableSource uploadAttachment(NetworkFile.Attachment file) throws Exception {
        return new NetworkCacheFactory.UploadFileTask(
                new File(Objects.requireNonNull(file.path)), true, "UserFeedback", "Y4B_Android"
        ).request().toObservable().map(BrandActivationResponse2::toFileUrl);
    }

    /**
     * The feedback cell comes first, then the app and device rows. Config values other than the
     * description are inserted unencoded, and String.format prints a null value as the text null.
     */
    private static String buildEmailHtml(NetworkFeedback.FeedbackReport config, final List<String> fileUrls) {
        StringBuilder html = new StringBuilder()
                .append("<html><head>")
                .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=us-ascii\">")
                .append("</head><body>")
                .append("<style type=\"text/css\"><!--")
                .append(".e12{font-family:\"Arial\",\"Helvetica\",\"sans-serif\";font-size:12px;line-height:15px}")
                .append(".eb12{font-family:\"Arial\",\"Helvetica\",\"sans-serif\";font-size:14px;line-height:18px;font-weight:bold}")
                .append("--></style>")
                .append("<div><table width=\"100%\" border=\"1\" cellspacing=\"1\" cellpadding=\"1\" class=\"e12\">")
                .append("<tbody>");

        html.append(String.format("<tr><td class=\"e12\">Feedback</td><td style=\"word-break:break-word\">%s</td></tr>", buildAttachmentsHtml(config, fileUrls)));
        // On the Face Beauty Makeup build the product cell is this fixed name; otherwise the
        // config's product is shown.
        html.append(String.format("<tr><td class=\"e12\">Product</td><td>%s</td></tr>", PackageUtils.isFaceBeautyMakeup()? "Face Beauty Makeup ": config.product));
        html.append("<tr><td class=\"e12\">Version Type</td><td>for Android</td></tr>");
        html.append(String.format("<tr><td class=\"e12\">APP Version</td><td>%s</td></tr>", Value.getAppVersion()));
        html.append(String.format("<tr><td class=\"e12\">Time zone</td><td>%s</td></tr>", config.timeZone));
        html.append("<tr><td class=\"e12\">Platform</td><td>Android</td></tr>");
        // The OS row shows the numeric API level, such as 33, not a release name.
        html.append(String.format("<tr><td class=\"e12\">OS Version</td><td>%s</td></tr>", String.valueOf(Build.VERSION.SDK_INT)));
        html.append(String.format("<tr><td class=\"e12\">SR</td><td>%s</td></tr>", config.sr));
        html.append(String.format("<tr><td class=\"e12\">Language</td><td>%s</td></tr>", config.language));
        html.append(String.format("<tr><td class=\"e12\">Vendor</td><td>%s</td></tr>", config.vendor));
        html.append(String.format("<tr><td class=\"e12\">Model</td><td>%s</td></tr>", config.model));
        html.append(String.format("<tr><td class=\"e12\">Screen Resolution</td><td>%s</td></tr>", config.resolution));
        // The Uma-ID row sits inside an HTML comment
        html.append("<!--").append(String.format("<tr><td class=\"e12\">Uma-ID</td><td>%s</td></tr>", config.umaId)).append("-->");
        html.append(String.format("<tr><td class=\"e12\">Code Name</td><td>%s</td></tr>", config.codeName));
        html.append(String.format("<tr><td class=\"e12\">Rooted</td><td>%s</td></tr>", config.rooted));

        html.append("</tbody></table></div></body></html>");
        return html.toString();
    }

    /**
     * For example, with two attachments and two URLs the cell holds the encoded description
     * followed by two lines, each starting with Attach File and a link.
     */
    private static String buildAttachmentsHtml(NetworkFeedback.FeedbackReport config, List<String> fileUrls) {
        // The description is HTML-encoded so user text cannot add markup to the mail body; an
        // empty or null description becomes an empty cell.
        StringBuilder html = new StringBuilder(StringUtils.isEmpty(config.description) ? "" : TextUtils.htmlEncode(config.description));
        // Links are added only when every attachment got a URL; a count mismatch drops all links
        // but keeps the description, since URLs are matched to attachments by index.
        if (config.attachments != null && fileUrls.size() == config.attachments.size()) {
            for (int i = 0; i < fileUrls.size(); i++) {
                String url = fileUrls.get(i);
                String name = config.attachments.get(i).name;
                // A null URL or name is printed as the text null inside the link.
                html.append(String.format("<br>Attach File : <a href=\"%s\" target=\"_blank\">%s</a>",
                        url == null ? null : TextUtils.htmlEncode(url),
                        name == null ? null : TextUtils.htmlEncode(name)));
            }
        }
        return html.toString();
    }

    private static String buildSubject() {
        // The formatter is created on each call, so no format state is shared between sends.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US);
        // The subject timestamp is in GMT with a US locale, so subjects read the same across
        // devices, as in 20240105_0930.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The subject ends with the GMT timestamp, an underscore and the device's UMA id, so two
        // reports from one device in the same minute get the same subject.
        return String.format("[Feedback][Y4B][Android] %s_%s", sdf.format(new Date()), UMAUniqueID.getId(AppContext.getContext()));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing on destroy stops the send chain so no dialog or toast runs against a finished
        // activity.
        if (this.sendDisposable != null) {
            // Calling dispose on a subscription that has already finished has no effect, so this
            // call needs no state check.
            this.sendDisposable.dispose();
        }
    }
}
