package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import com.pf.common.network.HandlerProvider;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;

/**
 * Builds request tasks from a request source and the converter of their response, with the shared
 * response listener of Factory.
 */
public final class NetworkCacheFactory {

    private NetworkCacheFactory() {
    }

    public static <Result> RequestTask.RequestTaskBuilder<Result> create(@NonNull HandlerProvider requestProvider,
                                                                         @NonNull ResponseConverter<Result> responseConverter) {
        return new RequestTask.RequestTaskBuilder<>(requestProvider, responseConverter).setResponseCache(Factory.getResponseListener());
    }

    /**
     * The request of the editor's tutorial posts (TutorialHelper), whose answer is kept in the given
     * cache. Stand-in: the tutorial post server's address is unset, so the request
     * fails and the editor shows no tutorial post.
     */
    public static final class TutorialPostIdsRequest {
        /** The cache the answer would be kept in. */
        private final com.torletro.youcammakeup.utility.BannerAdUnitCache cache;

        public TutorialPostIdsRequest(@NonNull com.torletro.youcammakeup.utility.BannerAdUnitCache cache) {
            this.cache = cache;
        }

        public io.reactivex.Single<com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.TutorialPostIdsResponse> load() {
            return io.reactivex.Single.error(new IllegalStateException("No tutorial post server address is given"));
        }
    }

    /**
     * The AI beauty advisor's server clock, which its photo upload is sent with (AiBaPhotoScanActivity:
     * first the time, then the upload). Stand-in: no file gives that server's address, so the request
     * fails and the scan shows its network error.
     */
    public static final class ServerTimestampTaskBuilder {
        public io.reactivex.Single<Response> build() {
            return io.reactivex.Single.error(new IllegalStateException("No AI beauty advisor server address is given"));
        }

        /** The server's answer: its time. */
        public static final class Response {
            private final long timestamp;

            public Response(long timestamp) {
                this.timestamp = timestamp;
            }

            public long getTimestamp() {
                return timestamp;
            }
        }
    }

    /**
     * The AI beauty advisor's photo upload with the server time it is sent at; the answer is the
     * analysis with its look recommendations. Stand-in: no file gives the server's address, so the
     * request fails.
     */
    public static final class UploadAiBaTaskBuilder {
        private final java.io.File file;
        private final long timestamp;

        public UploadAiBaTaskBuilder(@NonNull java.io.File file, long timestamp) {
            this.file = file;
            this.timestamp = timestamp;
        }

        public io.reactivex.Single<com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.AiBaAnalysisResponse> build() {
            return io.reactivex.Single.error(new IllegalStateException("No AI beauty advisor server address is given"));
        }
    }
    /**
     * The business build's feedback mail (Y4BPreviewFeedbackActivity): from the user's address to the
     * feedback desk, with the report as its HTML body. Stand-in: no file gives the mail server's
     * address, so the request fails and the preview shows its send failure.
     */
    public static final class SendMailTask {
        private final String from;
        private final java.util.Collection<String> to;
        private final String subject;
        private final String html;

        public SendMailTask(@NonNull String from, @NonNull java.util.Collection<String> to, @NonNull String subject, @NonNull String html) {
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.html = html;
        }

        public io.reactivex.Single<String> request() {
            return io.reactivex.Single.error(new IllegalStateException("No feedback mail server address is given: " + subject));
        }
    }

    /**
     * The upload of a feedback attachment (Y4BPreviewFeedbackActivity), in the given folder and
     * product; the answer gives the file's URL. Stand-in: no file gives the upload server's address,
     * so the request fails.
     */
    public static final class UploadFileTask {
        private final java.io.File file;
        private final boolean isPublic;
        private final String folder;
        private final String product;

        public UploadFileTask(@NonNull java.io.File file, boolean isPublic, @NonNull String folder, @NonNull String product) {
            this.file = file;
            this.isPublic = isPublic;
            this.folder = folder;
            this.product = product;
        }

        public io.reactivex.Single<com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandActivationResponse2> request() {
            return io.reactivex.Single.error(new IllegalStateException("No upload server address is given: " + file));
        }
    }
}
