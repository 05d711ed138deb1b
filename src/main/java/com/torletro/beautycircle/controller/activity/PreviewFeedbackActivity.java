package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.signup.BaseActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.model.network.NetworkFile;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The feedback preview (EditFeedbackActivity's next step): shows the report (the user's text and
 * address with the app and device facts) and sends it. This screen hands the report to the mail
 * app the user picks; a subclass may send it another way (sendFeedback).
 */
public class PreviewFeedbackActivity extends BaseActivity {

    private NetworkFeedback.FeedbackReport report;
    private View progressView;

    /** What a feedback export takes: with forExport only the files that exist now. */
    public static final class ExportOptions {
        public final boolean forExport;

        private ExportOptions(Builder builder) {
            forExport = builder.forExport;
        }

        public static final class Builder {
            private boolean forExport;

            public Builder forExport(boolean forExport) {
                this.forExport = forExport;
                return this;
            }

            public ExportOptions build() {
                return new ExportOptions(this);
            }
        }
    }

    /** The files a feedback request attaches besides the config's. */
    public static final class FeedbackParams {
        public final List<String> attachments;

        private FeedbackParams(Builder builder) {
            attachments = builder.attachments;
        }

        public static final class Builder {
            private List<String> attachments = Collections.emptyList();

            public Builder setAttachments(@NonNull List<String> attachments) {
                this.attachments = attachments;
                return this;
            }

            public FeedbackParams build() {
                return new FeedbackParams(this);
            }
        }
    }

    /** The config's files as an export; null without a config. */
    @Nullable
    public static NetworkFeedback.FeedbackData buildFeedback(@NonNull ExportOptions options, @Nullable NetworkFeedback.FeedbackConfig config) {
        if (config == null) {
            return null;
        }
        final List<NetworkFile.UploadFileInfo> files = new ArrayList<>();
        for (String path : config.attachmentPath) {
            if (!TextUtils.isEmpty(path) && (!options.forExport || new File(path).exists())) {
                files.add(new NetworkFile.UploadFileInfo(path));
            }
        }
        return new NetworkFeedback.FeedbackData(files);
    }

    /** The request's files: the params' and then the config's. */
    public static NetworkFeedback.FeedbackRequest buildFeedbackRequest(@NonNull FeedbackParams params, @Nullable NetworkFeedback.FeedbackConfig config) {
        final List<String> paths = new ArrayList<>(params.attachments);
        if (config != null) {
            paths.addAll(config.attachmentPath);
        }
        final List<NetworkFile.AttachmentInfo> attachments = new ArrayList<>();
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                attachments.add(new NetworkFile.AttachmentInfo(path));
            }
        }
        return new NetworkFeedback.FeedbackRequest(attachments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_preview_feedback);
        setTitle(R.string.bc_feedback_preview_title);

        final Serializable extra = getIntent().getSerializableExtra("FeedbackConfig");
        final NetworkFeedback.FeedbackConfig config = extra instanceof NetworkFeedback.FeedbackConfig
                ? (NetworkFeedback.FeedbackConfig) extra : EditFeedbackActivity.getFeedbackConfig();
        report = new NetworkFeedback.FeedbackReport(config, getIntent().getStringExtra("FeedbackDesc"),
                getIntent().getStringExtra("FeedbackEmail"));

        ((TextView) findViewById(R.id.feedbackPreviewText)).setText(describe(report));
        progressView = findViewById(R.id.feedbackPreviewProgress);
        findViewById(R.id.feedbackSend).setOnClickListener(v -> {
            progressView.setVisibility(View.VISIBLE);
            sendFeedback("feedback", report);
        });
    }

    /** The report as text: the user's words, then the facts it is sent with. */
    protected static String describe(@NonNull NetworkFeedback.FeedbackReport report) {
        return (report.description == null ? "" : report.description)
                + "\n\n" + (report.email == null ? "" : report.email)
                + "\n" + report.product + "\n" + report.vendor + " " + report.model + " (" + report.codeName + ")"
                + "\n" + report.resolution + "\n" + report.language + "\n" + report.timeZone;
    }

    /** Hands the report to the mail app the user picks, then closes with a sent result. */
    protected void sendFeedback(String source, final NetworkFeedback.FeedbackReport report) {
        final Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, describe(report));
        startActivity(Intent.createChooser(send, getString(R.string.bc_feedback_preview_title)));
        hideProgress();
        setResult(RESULT_OK);
        close();
    }

    protected void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    protected void close() {
        finish();
    }
}
