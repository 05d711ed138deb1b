package com.torletro.beautycircle.model.network;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.model.FileMetadata;
import com.pf.common.utility.PromisedTask;

import java.io.File;

/**
 * Files handed to the app's upload requests (the AI transfer upload reads the attachment's path).
 */
public final class NetworkFile {

    private NetworkFile() {
    }

    /**
     * A local file to upload as a request part.
     */
    public static final class AttachmentInfo {
        public final String filePath;

        public AttachmentInfo(@NonNull String filePath) {
            this.filePath = filePath;
        }
    }

    /** A file sent with a feedback: its path and the name it is shown under. */
    public static final class Attachment {
        public final String path;
        public final String name;

        public Attachment(@NonNull String path) {
            this.path = path;
            this.name = new File(path).getName();
        }
    }

    /** A file of a feedback export. */
    public static final class UploadFileInfo {
        public final String path;

        public UploadFileInfo(@NonNull String path) {
            this.path = path;
        }
    }

    /**
     * The attachment for a readable file; null when the path names no readable file (the callers
     * then fail the upload). The second value the callers pass (null) is not used.
     */
    @Nullable
    public static AttachmentInfo createAttachmentInfo(@Nullable String filePath, @Nullable String unused) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        return file.isFile() && file.canRead() ? new AttachmentInfo(filePath) : null;
    }

    /** What an uploaded file is to the Beauty Circle (a look post's look file). */
    public enum FileType {
        LookEffect
    }

    /** A file ready to upload, with its metadata. */
    public static final class UploadInfo {
        public final File file;
        public final FileMetadata metadata;

        public UploadInfo(@NonNull File file, @NonNull FileMetadata metadata) {
            this.file = file;
            this.metadata = metadata;
        }
    }

    /** A finished upload: where the file now stands. */
    public static final class UploadFileResult {
        public Uri originalUrl;
    }

    /**
     * The upload of a readable file, its size put in the metadata; null when the file is missing
     * or unreadable (the caller then uploads nothing).
     */
    @Nullable
    public static UploadInfo prepareUpload(@Nullable File file, @NonNull FileMetadata metadata) {
        if (file == null || !file.isFile() || !file.canRead()) {
            return null;
        }
        metadata.fileSize = file.length();
        return new UploadInfo(file, metadata);
    }

    /**
     * Starts the upload; the task attached with then() gets its result or its error. The Beauty
     * Circle file server is not rebuilt and its address is unset, so the
     * upload fails.
     */
    public static PromisedTask<Void, Void, UploadFileResult> uploadFile(String accountToken, @NonNull FileType type, @NonNull UploadInfo info) {
        return new PromisedTask<Void, Void, UploadFileResult>() {
            @Override
            public UploadFileResult process(Void unused) throws TaskError {
                throw new TaskError().setMessage("The Beauty Circle file server is not reached.");
            }
        }.execute(null);
    }
}
